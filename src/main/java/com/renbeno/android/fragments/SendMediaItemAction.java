/*
 * Callback contract through which a host receives a list of MediaItem objects.
 */
package com.renbeno.android.fragments;

import com.renbeno.android.model.MediaItem;

import java.util.List;

public interface SendMediaItemAction extends McdFragmentAction {

    void sendMediaItem(List<MediaItem> mediaItems);
}
