/*
 * Event record extending StateEventBase that carries thirty String fields, each with a getter and
 * a setter, plus an all-field constructor. hashCode folds every field in declaration order, and
 * toString lists every field by name. Nothing is validated, so any field may be null.
 */
package com.eldelia.ignite.state.event;

public class StateEventENT7250 extends StateEventBase {
	/**
	 * Matters only when instances are serialized. Changing it stops streams written with the old
	 * value from being read back.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * Every field is a String, evtTime and the metricCm fields included, so no parsing or range
	 * check happens here; any ordering or arithmetic on them is left to callers.
	 */
	private String evtTime;
	private String cid;
	private String dl;
	private String ul;
	private String de;
	private String dt;
	private String dr;
	private String sd;
	private String sr;
	private String vp;
	private String cs;
	private String cm;
	private String cn;
	private String ck;
	private String cc;
	private String eventEc;
	private String eventEa;
	private String eventEl;
	private String eventEv;
	private String uid;
	private String dimensionCd1;
	private String dimensionCd2;
	private String dimensionCd3;
	private String dimensionCd4;
	private String metricCm1;
	private String metricCm2;
	private String metricCm3;
	private String metricCm4;
	private String ssid;
	private String actCode;

	/**
	 * Leaves every field null so the object can be filled through setters afterwards.
	 */
	public StateEventENT7250() {
	}

	/**
	 * Arguments map one to one onto fields in declaration order. With thirty parameters of the
	 * same type, a swapped pair still compiles, so callers must follow the order from evtTime
	 * through actCode exactly.
	 */
	public StateEventENT7250(String evtTime, String cid, String dl, String ul, String de, String dt, String dr,
			String sd, String sr, String vp, String cs, String cm, String cn, String ck, String cc, String eventEc,
			String eventEa, String eventEl, String eventEv, String uid, String dimensionCd1, String dimensionCd2,
			String dimensionCd3, String dimensionCd4, String metricCm1, String metricCm2, String metricCm3,
			String metricCm4, String ssid, String actCode) {
		// Base-class values such as those set through setEvtid, setSnid and setType are not taken
		// here; CriteriaMapper.mapCode sets them when a criterion matches.
		super();
		this.evtTime = evtTime;
		this.cid = cid;
		this.dl = dl;
		this.ul = ul;
		this.de = de;
		this.dt = dt;
		this.dr = dr;
		this.sd = sd;
		this.sr = sr;
		this.vp = vp;
		this.cs = cs;
		this.cm = cm;
		this.cn = cn;
		this.ck = ck;
		this.cc = cc;
		this.eventEc = eventEc;
		this.eventEa = eventEa;
		this.eventEl = eventEl;
		this.eventEv = eventEv;
		this.uid = uid;
		this.dimensionCd1 = dimensionCd1;
		this.dimensionCd2 = dimensionCd2;
		this.dimensionCd3 = dimensionCd3;
		this.dimensionCd4 = dimensionCd4;
		this.metricCm1 = metricCm1;
		this.metricCm2 = metricCm2;
		this.metricCm3 = metricCm3;
		this.metricCm4 = metricCm4;
		this.ssid = ssid;
		this.actCode = actCode;
	}

	/**
	 * Accessors store and return the reference as given, with no null check or trimming.
	 */
	public String getEvtTime() {
		return evtTime;
	}

	public void setEvtTime(String evtTime) {
		this.evtTime = evtTime;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDl() {
		return dl;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}

	public String getUl() {
		return ul;
	}

	public void setUl(String ul) {
		this.ul = ul;
	}

	public String getDe() {
		return de;
	}

	public void setDe(String de) {
		this.de = de;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getDr() {
		return dr;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public String getSr() {
		return sr;
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public String getVp() {
		return vp;
	}

	public void setVp(String vp) {
		this.vp = vp;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getCm() {
		return cm;
	}

	public void setCm(String cm) {
		this.cm = cm;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getCk() {
		return ck;
	}

	public void setCk(String ck) {
		this.ck = ck;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getEventEc() {
		return eventEc;
	}

	public void setEventEc(String eventEc) {
		this.eventEc = eventEc;
	}

	public String getEventEa() {
		return eventEa;
	}

	public void setEventEa(String eventEa) {
		this.eventEa = eventEa;
	}

	public String getEventEl() {
		return eventEl;
	}

	public void setEventEl(String eventEl) {
		this.eventEl = eventEl;
	}

	public String getEventEv() {
		return eventEv;
	}

	public void setEventEv(String eventEv) {
		this.eventEv = eventEv;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDimensionCd1() {
		return dimensionCd1;
	}

	public void setDimensionCd1(String dimensionCd1) {
		this.dimensionCd1 = dimensionCd1;
	}

	public String getDimensionCd2() {
		return dimensionCd2;
	}

	public void setDimensionCd2(String dimensionCd2) {
		this.dimensionCd2 = dimensionCd2;
	}

	public String getDimensionCd3() {
		return dimensionCd3;
	}

	public void setDimensionCd3(String dimensionCd3) {
		this.dimensionCd3 = dimensionCd3;
	}

	public String getDimensionCd4() {
		return dimensionCd4;
	}

	public void setDimensionCd4(String dimensionCd4) {
		this.dimensionCd4 = dimensionCd4;
	}

	public String getMetricCm1() {
		return metricCm1;
	}

	public void setMetricCm1(String metricCm1) {
		this.metricCm1 = metricCm1;
	}

	public String getMetricCm2() {
		return metricCm2;
	}

	public void setMetricCm2(String metricCm2) {
		this.metricCm2 = metricCm2;
	}

	public String getMetricCm3() {
		return metricCm3;
	}

	public void setMetricCm3(String metricCm3) {
		this.metricCm3 = metricCm3;
	}

	public String getMetricCm4() {
		return metricCm4;
	}

	public void setMetricCm4(String metricCm4) {
		this.metricCm4 = metricCm4;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getActCode() {
		return actCode;
	}

	public void setActCode(String actCode) {
		this.actCode = actCode;
	}

	/**
	 * Starts from evtTime's hash, then for each later field in declaration order multiplies the
	 * running value by 31 and adds that field's hash, counting null as 0; int overflow simply
	 * wraps. Base-class fields do not enter the hash.
	 */
	@Override
	public int hashCode() {
		// Example: with evtTime "a" (hash 97), cid "b" (hash 98) and every other field null, res
		// is 97 after this line and 97 * 31 + 98 = 3105 after the next, and each of the 28
		// remaining null fields then only multiplies it by 31.
		int res = (evtTime != null ? evtTime.hashCode() : 0);
		res = 31 * res + (cid != null ? cid.hashCode() : 0);
		res = 31 * res + (dl != null ? dl.hashCode() : 0);
		res = 31 * res + (ul != null ? ul.hashCode() : 0);
		res = 31 * res + (de != null ? de.hashCode() : 0);
		res = 31 * res + (dt != null ? dt.hashCode() : 0);
		res = 31 * res + (dr != null ? dr.hashCode() : 0);
		res = 31 * res + (sd != null ? sd.hashCode() : 0);
		res = 31 * res + (sr != null ? sr.hashCode() : 0);
		res = 31 * res + (vp != null ? vp.hashCode() : 0);
		res = 31 * res + (cs != null ? cs.hashCode() : 0);
		res = 31 * res + (cm != null ? cm.hashCode() : 0);
		res = 31 * res + (cn != null ? cn.hashCode() : 0);
		res = 31 * res + (ck != null ? ck.hashCode() : 0);
		res = 31 * res + (cc != null ? cc.hashCode() : 0);
		res = 31 * res + (eventEc != null ? eventEc.hashCode() : 0);
		res = 31 * res + (eventEa != null ? eventEa.hashCode() : 0);
		res = 31 * res + (eventEl != null ? eventEl.hashCode() : 0);
		res = 31 * res + (eventEv != null ? eventEv.hashCode() : 0);
		res = 31 * res + (uid != null ? uid.hashCode() : 0);
		res = 31 * res + (dimensionCd1 != null ? dimensionCd1.hashCode() : 0);
		res = 31 * res + (dimensionCd2 != null ? dimensionCd2.hashCode() : 0);
		res = 31 * res + (dimensionCd3 != null ? dimensionCd3.hashCode() : 0);
		res = 31 * res + (dimensionCd4 != null ? dimensionCd4.hashCode() : 0);
		res = 31 * res + (metricCm1 != null ? metricCm1.hashCode() : 0);
		res = 31 * res + (metricCm2 != null ? metricCm2.hashCode() : 0);
		res = 31 * res + (metricCm3 != null ? metricCm3.hashCode() : 0);
		res = 31 * res + (metricCm4 != null ? metricCm4.hashCode() : 0);
		res = 31 * res + (ssid != null ? ssid.hashCode() : 0);
		// A field added to the class must also be appended to this chain, and to toString, before
		// it can affect either result.
		res = 31 * res + (actCode != null ? actCode.hashCode() : 0);
		
		return res;
	}
	
	/**
	 * Lists every field in declaration order as name=value. StringBuilder.append prints null for
	 * unset fields, and base-class fields are not shown.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("StateEventENT7250 [evtTime=").append(evtTime).append(", cid=").append(cid).append(", dl=").append(dl)
				.append(", ul=").append(ul).append(", de=").append(de).append(", dt=").append(dt).append(", dr=")
				.append(dr).append(", sd=").append(sd).append(", sr=").append(sr).append(", vp=").append(vp)
				.append(", cs=").append(cs).append(", cm=").append(cm).append(", cn=").append(cn).append(", ck=")
				.append(ck).append(", cc=").append(cc).append(", eventEc=").append(eventEc).append(", eventEa=")
				.append(eventEa).append(", eventEl=").append(eventEl).append(", eventEv=").append(eventEv)
				.append(", uid=").append(uid).append(", dimensionCd1=").append(dimensionCd1).append(", dimensionCd2=")
				.append(dimensionCd2).append(", dimensionCd3=").append(dimensionCd3).append(", dimensionCd4=")
				.append(dimensionCd4).append(", metricCm1=").append(metricCm1).append(", metricCm2=").append(metricCm2)
				.append(", metricCm3=").append(metricCm3).append(", metricCm4=").append(metricCm4).append(", ssid=")
				.append(ssid).append(", actCode=").append(actCode).append("]").toString();
	}

}
