/*
 * Carries a title, a filter string and a count, read from JSON with the keys Title, Filter and
 * Count.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Counter implements Serializable 
{
	private static final long serialVersionUID = 8344188674461496029L;
	
	@JsonProperty("Title")
	private String title;
	@JsonProperty("Filter")
	private String filter;
	@JsonProperty("Count")
	private int count;
	
	public Counter() {}
	
	/**
	 * Jackson builds instances through this constructor, matching each key to the parameter of the
	 * same name; a missing Count arrives as 0 under Jackson's default settings, and a missing
	 * string arrives as null.
	 */
	@JsonCreator
	public Counter(
			@JsonProperty("Title") String title,
			@JsonProperty("Filter") String filter,
			@JsonProperty("Count") int count) {
		this.title = title;
		this.filter = filter;
		this.count = count;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getFilter() {
		return filter;
	}


	public void setFilter(String filter) {
		this.filter = filter;
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

	
}
