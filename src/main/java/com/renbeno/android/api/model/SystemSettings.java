/*
 * Holds three text settings read from JSON: a preview-prefetch value and two button template
 * strings. Jackson fills them through the annotated constructor, and unknown keys are ignored.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSettings implements Serializable {
	private static final long serialVersionUID = -7523497933040030104L;
	
	/**
	 * Kept as a String, not a boolean. This class does not interpret the value and returns the
	 * text as received.
	 */
	@JsonProperty("PrefetchWebPreviews")
    private String prefetchWebPreviews;
	/**
	 * Both templates are stored and returned as received. This class does no substitution or
	 * validation on them.
	 */
	@JsonProperty("PaypalButtonTemplate")
	private String paypalButtonTemplate;
	@JsonProperty("PaypalButtonUnsubscribeTemplate")
	private String paypalButtonUnsubscribeTemplate;
	
	/**
	 * Leaves all three settings null.
	 */
	public SystemSettings() {}
	
	@JsonCreator
	public SystemSettings(	@JsonProperty("PrefetchWebPreviews") String prefetchWebPreviews, 
							@JsonProperty("PaypalButtonTemplate") String paypalButtonTemplate, 
							@JsonProperty("PaypalButtonUnsubscribeTemplate") String paypalButtonUnsubscribeTemplate ){
		this.prefetchWebPreviews = prefetchWebPreviews;
		this.paypalButtonTemplate = paypalButtonTemplate;
		this.paypalButtonUnsubscribeTemplate = paypalButtonUnsubscribeTemplate;
	}
	
	public String getPrefetchWebPreviews() {
		return prefetchWebPreviews;
	}
	public void setPrefetchWebPreviews(String prefetchWebPreviews) {
		this.prefetchWebPreviews = prefetchWebPreviews;
	}
	public String getPaypalButtonTemplate() {
		return paypalButtonTemplate;
	}
	public void setPaypalButtonTemplate(String paypalButtonTemplate) {
		this.paypalButtonTemplate = paypalButtonTemplate;
	}
	public String getPaypalButtonUnsubscribeTemplate() {
		return paypalButtonUnsubscribeTemplate;
	}
	public void setPaypalButtonUnsubscribeTemplate(String paypalButtonUnsubscribeTemplate) {
		this.paypalButtonUnsubscribeTemplate = paypalButtonUnsubscribeTemplate;
	}
}
