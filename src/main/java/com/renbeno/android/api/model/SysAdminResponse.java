/*
 * Holds an admin reply that may carry an error, an account's type and name, a list of account
 * details, a single detail record, log lines, system settings, a user and an inbox. Jackson fills
 * it through the annotated constructor, with each field bound to its key. Unknown keys are
 * skipped, and any absent key leaves its field null. The no-argument constructor leaves all nine
 * fields null.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SysAdminResponse implements Serializable {
	private static final long serialVersionUID = -7171641634810316791L;
	
	/**
	 * error and logdata use lowercase keys while the other fields start with a capital. A key is
	 * matched only with this exact case.
	 */
	@JsonProperty("error")
	private String error;
	@JsonProperty("AccountType")
	private String accountType;
	@JsonProperty("AccountName")
	private String accountName;
	/**
	 * Accounts holds a list, while Details holds one AccountDetail. Either can be present or
	 * absent independently of the other.
	 */
	@JsonProperty("Accounts")
	private List<AccountDetail> accounts;
	@JsonProperty("Details")
	private AccountDetail details;
	@JsonProperty("logdata")
	private List<String> logdata;
	@JsonProperty("Settings")
	private SystemSettings settings;
	@JsonProperty("User")
	private User user;
	@JsonProperty("Inbox")
	private Inbox inbox;
	
	public SysAdminResponse() {}
	
	@JsonCreator
	public SysAdminResponse(@JsonProperty("error") String error,
							 @JsonProperty("AccountType") String accountType,
							 @JsonProperty("AccountName") String accountName,
							 @JsonProperty("Accounts") List<AccountDetail> accounts,
							 @JsonProperty("Details") AccountDetail details,
							 @JsonProperty("logdata") List<String> logdata,
							 @JsonProperty("Settings") SystemSettings settings,
							 @JsonProperty("User") User user,
							 @JsonProperty("Inbox") Inbox inbox) {
		this.error = error;
		this.accountType = accountType;
		this.accountName = accountName;
		this.accounts = accounts;
		this.details = details;
		this.logdata = logdata;
		this.settings = settings;
		this.user = user;
		this.inbox = inbox;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public List<AccountDetail> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<AccountDetail> accounts) {
		this.accounts = accounts;
	}

	public AccountDetail getDetails() {
		return details;
	}

	public void setDetails(AccountDetail details) {
		this.details = details;
	}

	public List<String> getLogdata() {
		return logdata;
	}

	public void setLogdata(List<String> logdata) {
		this.logdata = logdata;
	}

	public SystemSettings getSettings() {
		return settings;
	}

	public void setSettings(SystemSettings settings) {
		this.settings = settings;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Inbox getInbox() {
		return inbox;
	}

	public void setInbox(Inbox inbox) {
		this.inbox = inbox;
	}
    
}
