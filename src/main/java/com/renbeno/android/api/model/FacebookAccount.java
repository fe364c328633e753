/*
 * Subtype of BaseAccount with no fields of its own; getFacebookId returns null whatever the
 * account holds.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookAccount extends BaseAccount
{
	private static final long serialVersionUID = 4385138544799000105L;

	public FacebookAccount() {}

	public String getFacebookId()
	{
		return null;
	}
}
