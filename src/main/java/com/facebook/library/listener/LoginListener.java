package com.facebook.library.listener;

/**
 * Callbacks and queries the library uses around login and session state.
 */
public interface LoginListener {
	void onLoginResponse();

	/** True on the game's first Facebook activity: the auto-posting call is then made again. */
	boolean isFirstFBActivity();

	void getUpdateFacebookInformation(boolean isSessionOpen);
}
