package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * class to represent a JSON object returned by the api
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailAddress implements Serializable {
	private static final long serialVersionUID = -8356597869653297339L;

	/**
	 * Keys are declared both on the fields and on the creator parameters; keep both in step when
	 * renaming a key.
	 */
	@JsonProperty("Address")
	private String address;
	@JsonProperty("DisplayName")
	private String displayName;
	@JsonProperty("Host")
	private String host;
	@JsonProperty("User")
	private String user;

	public MailAddress() {

	}

    /**
     * Jackson reads JSON through this creator; any of the four keys may be missing, leaving that
     * field null.
     */
    @JsonCreator
    public MailAddress(@JsonProperty("Address") String address, @JsonProperty("DisplayName") String displayName,
                       @JsonProperty("Host") String host, @JsonProperty("User") String user) {
        this.address = address;
        this.displayName = displayName;
        this.host = host;
        this.user = user;
    }

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
