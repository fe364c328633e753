/*
 * A Jackson-mapped read span with inclusive ends, read from "From" and "To" strings in UTC.
 * isBetween tests a date, isOverlap tests another span and merge widens this span in place; both
 * ends must be set before any of them runs.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * A span of time in which a user has read the messages; both ends count as inside.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateRange implements Serializable {
	private static final long serialVersionUID = 2906365046523190371L;

	/**
	 * The literal 'Z' with timezone UTC makes the text a UTC instant, e.g. "2000-01-01T12:00:00Z".
	 */
	@JsonProperty("From")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
	private Date fromDate;

	@JsonProperty("To")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC")
	private Date toDate;

	public Date getFromDate() {
		return fromDate;
	}

	public boolean isBetween(Date date) {
		// Inclusive both ways: a date equal to fromDate or toDate is inside.
		return !date.before(fromDate) && !date.after(toDate);
	}

	public boolean isOverlap(DateRange range) {
		// Spans that only touch count as overlapping, e.g. one ending exactly at this fromDate.
		return !range.toDate.before(fromDate) && !range.fromDate.after(toDate);
	}

	/**
	 * Widens this range to the union of both.
	 */
	public void merge(DateRange range) {
		// Takes the earlier start and the later end, so two disjoint spans become one that also
		// covers the gap between them.
		if (range.fromDate.before(fromDate)) {
			fromDate = range.fromDate;
		}
		if (range.toDate.after(toDate)) {
			toDate = range.toDate;
		}
	}
}
