/*
 * Holds one processing unit: input and output IDs, a key, and two lists of (timestamp, object)
 * pairs for input and output data, which are filled through setters after construction.
 */
package com.eldelia.ignite.record;

import com.eldelia.common.tuple.Tuple2;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRecord {
	private static final Logger logger = LoggerFactory.getLogger(ProcessRecord.class);

	//전체 정보
	private String inputID;
	private String outputID;
	
	private String key;	//그룹키 역할
	private List<Tuple2<Long, ?>> inData; //입력 데이터
	private List<Tuple2<Long, ?>> outData; //출력 데이터

	
	public ProcessRecord() {
		
	}
	
	/**
	 * Sets only the IDs and key; inData and outData stay null until setInData and setOutData are
	 * called, so inData() and outData() return null before then.
	 */
	public ProcessRecord(String inputID, String outputID, String key) throws ClassNotFoundException {
		this.inputID = inputID;
		this.outputID = outputID;
		this.key = key;
	}
	

	public List<Tuple2<Long, ?>> inData(){
		return this.inData;
	}
	
	public void setInData(List<Tuple2<Long, ?>> inData) {
		this.inData = inData;
	}
	
	public List<Tuple2<Long, ?>> outData() {
		return this.outData;
	}
	
	public void setOutData(List<Tuple2<Long, ?>> outData) {
		this.outData = outData;
	}
	
	public String getInputID() {
		return this.inputID;
	}
	
	public String getOutputID() {
		return this.outputID;
	}
	
	public String key() {
		return this.key;
	}
	
	public void setInputID(String inputID) {
		this.inputID = inputID;
	}
	
	public void setOutputID(String outputID) {
		this.outputID = outputID;
	}
}
