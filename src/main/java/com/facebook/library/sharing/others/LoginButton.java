/*
 * Extends the SDK's login button so that session changes and fetched users reach an optional
 * UserSharingCallback that the activity sets. Every constructor runs init(), which installs a
 * session status callback that reports on each state change whether sharing is possible, and
 * reports a logout when the session closes. setUserInfoChangedCallback wraps the caller's callback
 * so that a fetched user also counts as a login. testLoginClick and testLogoutClick let code drive
 * both paths. With no UserSharingCallback set, status changes are dropped and only the caller's
 * user callback runs.
 */
package com.facebook.library.sharing.others;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

/**
 * The SDK's login button that also tells its activity of logins, logouts and whether sharing is
 * possible, and that the activity can press from code.
 */
public class LoginButton extends com.facebook.widget.LoginButton {

	/**
	 * Called on every session state change with state.isOpened(), so a closing session first
	 * reports false and then onLogoutCallback.
	 */
	public interface UserSharingCallback {
		void onSharingCall(boolean bvalue);

		void onLoginCallback();

		void onLogoutCallback();
	}

	/**
	 * Null until setUserSharingCallback is called; both wrappers check it before each call, so the
	 * button works without one.
	 */
	private UserSharingCallback userSharingCallback;

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSessionStatusCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (userSharingCallback == null) {
					return;
				}
				userSharingCallback.onSharingCall(state.isOpened());
				if (state.isClosed()) {
					userSharingCallback.onLogoutCallback();
				}
			}
		});
	}

	public void setUserSharingCallback(UserSharingCallback callback) {
		this.userSharingCallback = callback;
	}

	/** The user is handed on first; a fetched user then counts as a login. */
	@Override
	public void setUserInfoChangedCallback(final UserInfoChangedCallback callback) {
		super.setUserInfoChangedCallback(new UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				// The caller's callback always runs first, even for a null user; onLoginCallback
				// follows only when a user was actually fetched.
				callback.onUserInfoFetched(user);
				if (user != null && userSharingCallback != null) {
					userSharingCallback.onLoginCallback();
				}
			}
		});
	}

	/** Logs in as a click on the button does. */
	public void testLoginClick() {
		performClick();
	}

	/** Logs out without the confirmation a click asks for, and clears the token. */
	public void testLogoutClick() {
		// With no active session this does nothing, and no logout is reported.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}
}
