/*
 * Holds the six identifying and display strings of an account, a reduced form beside
 * AccountDetail. Jackson builds it through the @JsonCreator constructor and skips unknown keys,
 * passing null for any of the six keys that is missing.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountStub implements Serializable {

	private static final long serialVersionUID = -7296287185844263576L;

	private String accountType;
	private String accountName;
	private String title;
	private String subTitle;
	private String category;
	private String subCategory;

	/**
	 * For code that fills fields through the setters; all six start null.
	 */
	public AccountStub() {
	}

	@JsonCreator
	public AccountStub(@JsonProperty("AccountType") String accountType,
			@JsonProperty("AccountName") String accountName,
			@JsonProperty("Title") String title,
			@JsonProperty("SubTitle") String subTitle,
			@JsonProperty("Category") String category,
			@JsonProperty("SubCategory") String subCategory) {
		this.accountType = accountType;
		this.accountName = accountName;
		this.title = title;
		this.subTitle = subTitle;
		this.category = category;
		this.subCategory = subCategory;
	}

	public String getAccountType() {
		return accountType;
	}

	@JsonProperty("AccountType")
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	@JsonProperty("AccountName")
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	@JsonProperty("SubTitle")
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getCategory() {
		return category;
	}

	@JsonProperty("Category")
	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	@JsonProperty("SubCategory")
	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}
}
