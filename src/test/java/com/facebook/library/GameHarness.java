/*
 * Base class of every test: it runs under Robolectric and, before each test, starts GraphStandIn
 * from example/graph-data.json. It sets TestSession's application id from the seeded state and
 * builds a Game activity. Game records each listener callback in got under a fixed key. await
 * polls, running the main looper, until that key appears, and then removes it. login() makes a
 * TestSession active and then calls the library's onLogin. After each test, the active session is
 * closed, its token cleared and the session unset, and GraphStandIn is stopped, so no test starts
 * with another's session.
 */
package com.facebook.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.TestSession;
import com.facebook.android.R;
import com.facebook.library.constants.MyConstants;
import com.facebook.library.enums.AutoInviteType;
import com.facebook.library.enums.InviteDialogResponse;
import com.facebook.library.enums.PostingResponse;
import com.facebook.library.enums.ProfilePictureImageSize;
import com.facebook.library.friends.FriendsData;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GraphStandIn;

/** A game's activity, the stand-in with the example data, and a login through onLogin(). */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected GraphStandIn standIn;
	protected Game game;

	/** Keeps what came back to each listener, by name. */
	public static class Game extends FacebookFragmentActivity {
		/**
		 * Written by the listener callbacks and read by the polling test thread; a
		 * ConcurrentHashMap lets both sides use it without locking.
		 */
		public final Map<String, Object> got = new ConcurrentHashMap<String, Object>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.facebook);
			initializeFacebook();
		}

		void put(String key, Object value) {
			// ConcurrentHashMap rejects null values, so a null result is kept as the string
			// "null", which the tests compare against.
			got.put(key, value == null ? "null" : value);
		}

		@Override public void onLoginResponse() { put("login", true); }
		@Override public boolean isFirstFBActivity() { return false; }
		@Override public void getUpdateFacebookInformation(boolean open) { put("info", open); }
		@Override public String getIconUrl() { return "http://photos.stand-in/icon.png"; }
		@Override public String getApplicationDescription() { return "A game"; }
		@Override public boolean isShowingCustomDialog() { return false; }
		@Override public void onPostToWallListener(PostingResponse r) { put("post", r); }
		@Override public void onInviteDialogListener(InviteDialogResponse r) { put("invite", r); }
		@Override public void onAutoInviteListener(AutoInviteType t, String id, boolean ok) { put("autoInvite", ok); }
		@Override public void getMyCompleteFriendsDataListener(FriendsData d) { put("friends", d); }
		@Override public void onProcessFriendsProfilePictureListener() { put("allPictures", true); }
		@Override public void getAlbumPhotosListener(ArrayList<String> urls, String friendId) { put("albumUrls", urls); }
		@Override public void onPhotoFeedListener(JSONObject json) { put("feed", json); }
		@Override public void onLikeListener(String postId) { put("like", postId); }
		@Override public void onUnlikeListener(String postId) { put("unlike", postId); }
		@Override public void onGetLikeListener(JSONObject json, String postId) { put("likes", json); }
		@Override public void onGetProfilePictureLink(ProfilePictureImageSize s, String id, String url) { put("link", url); }
		@Override public void onGetProfilePictureLinkCustom(int w, int h, String id, String url) { put("linkCustom", url); }
		@Override public void onGetProfilePictureBitmap(ProfilePictureImageSize s, String id, Bitmap b) { put("bitmap", b); }
		@Override public void onGetProfilePictureBitmapCustom(int w, int h, String id, Bitmap b) { put("bitmapCustom", b); }
	}

	@Before
	public void startStandIn() throws Exception {
		standIn = GraphStandIn.start(new FileInputStream("example/graph-data.json"));
		// Set before the Game is built and before any TestSession is created, so every session the
		// tests make uses the seeded app id.
		TestSession.setTestApplicationId(standIn.state().getString("app_id"));
		TestSession.setTestApplicationSecret("secret");
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	@After
	public void stopStandIn() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// Closing and clearing the token keeps the next test's activity from finding this
			// test's login.
			session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		standIn.stop();
	}

	/** Signs in with the SDK's TestSession as the login page, through the library's onLogin(). */
	protected void login() {
		// The session must be active before onLogin runs, so that onLogin opens this TestSession.
		setTestSession();
		game.onLogin();
		await("login");
	}

	/** The login page a click on the login button opens. */
	protected void setTestSession() {
		// Copied so that adding the publish permissions does not change
		// MyConstants.READ_PERMISSIONS.
		List<String> permissions = new ArrayList<String>(MyConstants.READ_PERMISSIONS);
		permissions.addAll(MyConstants.PUBLISH_PERMISSIONS);
		Session.setActiveSession(TestSession.createSessionWithPrivateUser(game, permissions));
	}

	protected static void waitFor(Callable<Boolean> condition) {
		// Twenty seconds in all; the assert inside the loop fails the test with "timed out" once
		// the deadline passes.
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < deadline);
				// Runs the queued main-looper tasks, so that posted callbacks and UI updates
				// happen; the sleep gives background threads time to work.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions thrown by the condition, such as JSON errors, become assertion failures;
			// the timeout's AssertionError is an Error and passes through unchanged.
			throw new AssertionError(e);
		}
	}

	/** Waits for the listener that keeps its value under key, and takes the value. */
	protected Object await(final String key) {
		waitFor(() -> game.got.containsKey(key));
		// Removing the value means a second await on the same key waits for a new callback instead
		// of seeing the old one.
		return game.got.remove(key);
	}
}
