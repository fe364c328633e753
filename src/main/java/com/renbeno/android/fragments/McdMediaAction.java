/*
 * Adds picture, video and gallery results, each given as a path and a date string.
 */
package com.renbeno.android.fragments;

public interface McdMediaAction extends McdFragmentAction {
	public void onTakePicture(String path, String date);
	public void onTakeVideo(String path, String date);
	public void onGalleryPick(String path, String date);
}
