/*
 * Subtype of BaseAccount that adds one id, bound to the JSON key Id through its setter.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InstagramAccount extends BaseAccount
{
	private static final long serialVersionUID = -1287021999747875917L;

	private String id;

	public String getId()
	{
		return id;
	}

	@JsonProperty("Id")
	public void setId(String id)
	{
		this.id = id;
	}

}
