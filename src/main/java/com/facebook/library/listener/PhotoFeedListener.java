package com.facebook.library.listener;

import org.json.JSONObject;

/**
 * Receives the user's photos response, or null when the read failed.
 */
public interface PhotoFeedListener {
	void onPhotoFeedListener(JSONObject feedResponse);
}
