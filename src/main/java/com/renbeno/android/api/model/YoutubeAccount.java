/*
 * A BaseAccount subtype that adds no fields; Jackson skips unknown JSON keys when reading it.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown=true )
public class YoutubeAccount extends BaseAccount 
{
	private static final long serialVersionUID = 7927894087422335581L;

}
