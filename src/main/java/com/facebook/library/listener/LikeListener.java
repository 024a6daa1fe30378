package com.facebook.library.listener;

import org.json.JSONObject;

/**
 * Callbacks for a like, an unlike and the likes read for a post.
 */
public interface LikeListener {
	void onLikeListener(String postId);

	void onUnlikeListener(String postId);

	void onGetLikeListener(JSONObject response, String postId);
}
