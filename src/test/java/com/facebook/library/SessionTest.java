/*
 * Robolectric tests of login and logout, the first-run calls and the replay of a pending action.
 * The first test logs in and checks the stored user and token, the friends load and the single
 * auto-published story. It then builds a second Game to show that the stored flags stop a repeat.
 * Posts are read from GraphStandIn's state. A missing posts array counts as no posts.
 */
package com.facebook.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.facebook.library.enums.PostingResponse;
import com.facebook.library.friends.FriendsData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in and out; the first-run calls and the replay of a pending action. */
public class SessionTest extends GameHarness {

	private JSONArray posts() {
		JSONArray posts = standIn.state().optJSONArray("posts");
		// posts does not exist in the state until something is posted.
		return posts == null ? new JSONArray() : posts;
	}

	@Test
	public void loginStoresTheUserAndTokenAndMakesTheFirstRunCallsOnce() throws Exception {
		login();
		assertTrue(game.isSessionOpen());
		assertEquals(true, game.got.get("info"));
		assertEquals(standIn.state().getJSONObject("user").getString("name"), game.getUserInformationObject().getName());
		assertEquals(Session.getActiveSession().getAccessToken(), game.getSessionAccessToken());
		// the auto-posting call loads the friends; auto publish posts the app's story once
		FriendsData friends = (FriendsData) await("friends");
		assertEquals(standIn.state().getJSONArray("friends").length(), friends.getIds().size());
		// The auto-publish flag is set later than the login callback, so the test waits for it
		// before counting posts.
		waitFor(() -> game.mySharedPreferences.getAutoPublish());
		assertEquals(1, posts().length());
		JSONObject story = posts().getJSONObject(0);
		assertEquals("Facebook Library", story.getString("name"));
		assertEquals("A game", story.getString("description"));
		assertTrue(Session.getActiveSession().getPermissions().contains("photo_upload"));
		assertFalse(game.mySharedPreferences.getIsFirstTime());
		assertTrue(game.mySharedPreferences.getIsAutoPostingAPICalled());

		// the next launch finds the flags stored: no publish request, no story, no auto-posting call
		Game next = Robolectric.buildActivity(Game.class).setup().get();
		// The second activity's login callback lands in next.got, not in game.got.
		waitFor(() -> next.got.containsKey("login"));
		assertEquals(1, posts().length());
		assertFalse(next.got.containsKey("friends"));
		// No friends callback and no FriendsData mean that the auto-posting call was skipped on
		// this launch.
		assertEquals(null, next.getFriendsDataObject());
	}

	@Test
	public void logoutClosesTheSessionAndTellsTheListener() {
		login();
		final boolean[] called = new boolean[1];
		game.onLogout(() -> called[0] = true);
		waitFor(() -> called[0]);
		assertFalse(game.isSessionOpen());
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void anActionAskedBeforeLoginRunsOnceLoggedIn() throws Exception {
		setTestSession();
		// The session is active but not opened, so the post is expected to be held, replayed after
		// the login and then reported as SUCCESS.
		game.postToMyWallWithOutImage("before login", false);
		assertEquals(PostingResponse.SUCCESS, await("post"));
		boolean posted = false;
		for (int i = 0; i < posts().length(); i++) {
			// Any post with this message counts, since the first-run story may also be in posts.
			posted |= "before login".equals(posts().getJSONObject(i).optString("message"));
		}
		assertTrue(posted);
	}
}
