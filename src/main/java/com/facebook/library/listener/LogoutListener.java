package com.facebook.library.listener;

/**
 * Callback for the logout event; it takes no arguments.
 */
public interface LogoutListener {
	void onLogoutListener();
}
