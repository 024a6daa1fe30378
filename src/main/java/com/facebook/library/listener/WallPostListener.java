package com.facebook.library.listener;

import com.facebook.library.enums.PostingResponse;

/**
 * Callbacks and values for posting: the posting result, and the picture, text and dialog style
 * that the game supplies.
 */
public interface WallPostListener {
	void onPostToWallListener(PostingResponse postingResponse);

	/** Picture of the story that auto publish posts. */
	String getIconUrl();

	/** Text of the story that auto publish posts. */
	String getApplicationDescription();

	boolean isShowingCustomDialog();
}
