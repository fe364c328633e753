/*
 * Holds one decoded reply in a single shape that can carry an error string, three paging integers,
 * user authorisations, an AccountDetail, statistics, counters, a redirect URL, an auth type and an
 * inbox. Jackson builds it through the @JsonCreator constructor using the keys named on the
 * fields, ignoring unknown keys. Parts the reply does not contain stay null, or 0 for the ints, so
 * readers look only at what their call returns. The plain setters let code adjust a decoded
 * instance afterwards.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdminResponse implements Serializable {

	private static final long serialVersionUID = 4238853619609297674L;

	/**
	 * The only lowercase key here; Jackson matches keys case-sensitively by default, so a payload
	 * sending "Error" leaves this null.
	 */
	@JsonProperty("error")
	private String error;
	@JsonProperty("AccountType")
	private String accountType;
	@JsonProperty("AccountName")
	private String accountName;
	/**
	 * skip, take and resultCount are stored as sent; nothing here checks them against each other
	 * or against the size of users.
	 */
	@JsonProperty("Skip")
	private int skip;
	@JsonProperty("Take")
	private int take;
	@JsonProperty("ResultCount")
	private int resultCount;
	/**
	 * The key and field names differ: the array under "UserAuthorisation" fills users, read back
	 * through getUsers.
	 */
	@JsonProperty("UserAuthorisation")
	private List<UserAuthorisation> users;
	@JsonProperty("AccountDetail")
	private AccountDetail details;
	/**
	 * The singular keys "Statistic" and "Counter" each carry a whole array that becomes a list.
	 */
	@JsonProperty("Statistic")
	private List<Statistic> statistics;
	@JsonProperty("Counter")
	private List<Counter> counters;
	@JsonProperty("RedirectUrl")
	private String redirectUrl;
	@JsonProperty("AuthType")
	private String authType;
	@JsonProperty("Inbox")
	private Inbox inbox;

	/**
	 * For building an instance in code; every field starts null or 0.
	 */
	public AdminResponse() {
	}

	/**
	 * Every property is a constructor argument, so decoding makes one call; under default settings
	 * a missing key arrives as null, or 0 for Skip, Take and ResultCount.
	 */
	@JsonCreator
	public AdminResponse(@JsonProperty("error") String error,
			@JsonProperty("AccountType") String accountType,
			@JsonProperty("AccountName") String accountName,
			@JsonProperty("Skip") int skip, @JsonProperty("Take") int take,
			@JsonProperty("ResultCount") int resultCount,
			@JsonProperty("UserAuthorisation") List<UserAuthorisation> users,
			@JsonProperty("AccountDetail") AccountDetail details,
			@JsonProperty("Statistic") List<Statistic> statistics,
			@JsonProperty("Counter") List<Counter> counters,
			@JsonProperty("RedirectUrl") String redirectUrl,
			@JsonProperty("AuthType") String authType,
			@JsonProperty("Inbox") Inbox inbox) {
		this.error = error;
		this.accountType = accountType;
		this.accountName = accountName;
		this.skip = skip;
		this.take = take;
		this.resultCount = resultCount;
		this.users = users;
		this.details = details;
		this.statistics = statistics;
		this.counters = counters;
		this.redirectUrl = redirectUrl;
		this.authType = authType;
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

	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public int getTake() {
		return take;
	}

	public void setTake(int take) {
		this.take = take;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public List<UserAuthorisation> getUsers() {
		return users;
	}

	public void setUsers(List<UserAuthorisation> users) {
		this.users = users;
	}

	public AccountDetail getDetails() {
		return details;
	}

	public void setDetails(AccountDetail details) {
		this.details = details;
	}

	public List<Statistic> getStatistics() {
		return statistics;
	}

	public void setStatistics(List<Statistic> statistics) {
		this.statistics = statistics;
	}

	public List<Counter> getCounters() {
		return counters;
	}

	public void setCounters(List<Counter> counters) {
		this.counters = counters;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public Inbox getInbox() {
		return inbox;
	}

	public void setInbox(Inbox inbox) {
		this.inbox = inbox;
	}

}
