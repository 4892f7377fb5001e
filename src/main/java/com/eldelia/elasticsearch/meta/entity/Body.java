/*
 * Holds the body section of the meta entity, bound by Jackson to the keys indexname, days and
 * dateformat, with null fields left out when written back to JSON. The Elasticsearch client
 * wrapper reads only indexname, as the base of each daily index name.
 */
package com.eldelia.elasticsearch.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "indexname", "days", "dateformat" })
public class Body {

	@JsonProperty("indexname")
	private String indexname;
	@JsonProperty("days")
	private String days;
	// Stays null when the key is absent from the JSON.
	@JsonProperty("dateformat")
	private List<String> dateformat = null;

	@JsonProperty("indexname")
	public String getIndexname() {
		return indexname;
	}

	@JsonProperty("indexname")
	public void setIndexname(String indexname) {
		this.indexname = indexname;
	}

	@JsonProperty("days")
	public String getDays() {
		return days;
	}

	@JsonProperty("days")
	public void setDays(String days) {
		this.days = days;
	}

	
	@JsonProperty("dateformat")
	public List<String> getDateformat() {
		return dateformat;
	}

	@JsonProperty("dateformat")
	public void setDateformat(List<String> commaList) {
		this.dateformat = commaList;
	}
}
