/*
 * Holds a list of file items read from the JSON key "uploadHistory", ignoring any other keys in
 * the input.
 */
package com.renbeno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * HistoryItem - Represent an upload history
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryItem {

	private ArrayList<FileItem> uploadHistory;

	public ArrayList<FileItem> getUploadHistory() {
		// Returns the stored list itself, so a caller's changes show here; null until set.
		return uploadHistory;
	}

	@JsonProperty("uploadHistory")
	public void setUploadHistory(ArrayList<FileItem> uploadHistory) {
		this.uploadHistory = uploadHistory;
	}
}
