/*
 * Holds one video's id, title, description, view count, thumbnail and duration as sent in JSON,
 * plus a playing flag that the constructor does not take from JSON. Jackson builds it through the
 * annotated constructor using lower-case keys and skips unknown ones.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties( ignoreUnknown = true )
public class VideoTrack implements Serializable
{
	private String id;
	private String title;
	private String description;
	/**
	 * This is a Long, so a missing viewcount key stays null rather than 0, and unboxing it without
	 * a check throws.
	 */
	private Long viewCount;
	private String thumbnail;
	/**
	 * This is a plain int, so a missing duration key becomes 0.
	 */
	private int duration;
	private boolean playing;
	
	public VideoTrack()
	{
		
	}
	
	/**
	 * Every track built here starts with playing set to false, and in this class only setPlaying
	 * changes it.
	 */
	@JsonCreator
	public VideoTrack( 
		@JsonProperty("id") String id, 
		@JsonProperty("title") String title, 
		@JsonProperty("description") String description, 
		@JsonProperty("viewcount") Long viewCount, 
		@JsonProperty("thumbnail") String thumbnail,
		@JsonProperty("duration") int duration )
	{
		this.id = id;
		this.title = title;
		this.description = description;
		this.viewCount = viewCount;
		this.thumbnail = thumbnail;
		this.duration = duration;
		this.playing = false;
	}
	
	public String getId()
	{
		return id;
	}
	
	@JsonProperty("id")
	public void setId(
		String id )
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	@JsonProperty("title")
	public void setTitle(
		String title )
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	@JsonProperty("description")
	public void setDescription(
		String description )
	{
		this.description = description;
	}

	public Long getViewCount()
	{
		return viewCount;
	}

	/**
	 * The JSON key is viewcount, all in lower case, while the Java name is viewCount.
	 */
	@JsonProperty("viewcount")
	public void setViewCount(
		Long viewCount )
	{
		this.viewCount = viewCount;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	@JsonProperty("thumbnail")
	public void setThumbnail(
		String thumbnail )
	{
		this.thumbnail = thumbnail;
	}

	public int getDuration()
	{
		return duration;
	}

	@JsonProperty("duration")
	public void setDuration(
		int duration )
	{
		this.duration = duration;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void setPlaying(
		boolean playing )
	{
		this.playing = playing;
	}
}
