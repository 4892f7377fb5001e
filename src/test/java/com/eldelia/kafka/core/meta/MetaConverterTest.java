/*
 * Checks how MetaConverter turns meta names into Java identifiers: each underscore- or
 * space-separated word is capitalized for class names, and upper-case or underscored names become
 * lower camel case for fields.
 */
package com.eldelia.kafka.core.meta;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetaConverterTest {

	@Test
	public void classNamesCapitalizeEachWord() {
		assertEquals("StateEvent", MetaConverter.toJavaClassName("state_event"));
		assertEquals("CustId", MetaConverter.toJavaClassName("CUST_ID"));
		assertEquals("WebLog", MetaConverter.toJavaClassName("web log"));
	}

	@Test
	public void fieldNamesAreCamelCaseOnlyForUpperCaseOrUnderscoredNames() {
		assertEquals("cid", MetaConverter.toJavaFieldName("CID"));
		assertEquals("actCode", MetaConverter.toJavaFieldName("ACT_CODE"));
		assertEquals("dimensionCd1", MetaConverter.toJavaFieldName("DIMENSION_CD1"));
		// Names without underscores and not all upper-case keep their inner capitals: evtTime is
		// unchanged and SessionId only has its first letter lowered.
		assertEquals("evtTime", MetaConverter.toJavaFieldName("evtTime"));
		assertEquals("sessionId", MetaConverter.toJavaFieldName("SessionId"));
	}
}
