/*
 * Pairs one AccountDetail with the list of messages that belong to it, forming one row of
 * EmailContent.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailContentAccount implements Serializable
{
	private static final long serialVersionUID = 7286831969220221117L;

	@JsonProperty("AccountDetail")
	private AccountDetail accountDetail;
	/**
	 * Lower-case key entries, unlike the capitalised AccountDetail; both must match the JSON
	 * exactly.
	 */
	@JsonProperty("entries")
	private List<Message> entries;
	
	public EmailContentAccount() {}
	
	/**
	 * Sets both fields in one step; the no-argument constructor leaves both null until the setters
	 * are called.
	 */
	public EmailContentAccount(@JsonProperty("AccountDetail") AccountDetail accountDetail,
			@JsonProperty("entries") List<Message> entries) {
		this.accountDetail = accountDetail;
		this.entries = entries;
	}

	public AccountDetail getAccountDetail() {
		return accountDetail;
	}

	public void setAccountDetail(AccountDetail accountDetail) {
		this.accountDetail = accountDetail;
	}

	public List<Message> getEntries()
	{
		return entries;
	}

	public void setEntries(List<Message> entries)
	{
		this.entries = entries;
	}

	
}
