/*
 * Robolectric tests of the app request dialog with and without friend ids, and of auto invite.
 * DialogPage completes or cancels each WebDialog. The tests then check the listener response, the
 * ids stored in mySharedPreferences and the last request recorded in GraphStandIn. Because
 * ShadowDialog keeps the previous dialog, each later dialog is told apart from the one saved
 * before it.
 */
package com.facebook.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.library.enums.AutoInviteType;
import com.facebook.library.enums.InviteDialogResponse;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.DialogPage;

/** The app-request dialog with and without friend ids, and auto invite. */
public class InviteTest extends GameHarness {

	/**
	 * Uses the same Android test as FriendsTest: the friend's devices array must mention Android.
	 */
	List<String> friendIds(boolean onAndroidOnly) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray friends = standIn.state().getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			JSONObject friend = friends.getJSONObject(i);
			if (!onAndroidOnly || friend.optJSONArray("devices") != null && friend.getJSONArray("devices").toString().contains("Android")) {
				ids.add(friend.getString("id"));
			}
		}
		return ids;
	}

	JSONObject lastRequest() throws Exception {
		JSONArray requests = standIn.state().getJSONArray("apprequests");
		// Requests are appended, so the last element is the newest one.
		return requests.getJSONObject(requests.length() - 1);
	}

	void dialogShown(Dialog before) {
		// getLatestDialog still returns the old dialog until a new one is shown, so a waitFor on
		// the dialog type alone would pass at once the second time.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void requestDialogWithFriendIdsInvitesEachDeviceFriendOnce() throws Exception {
		login();
		game.sendRequestDialogWithFriendIds();
		dialogShown(null);
		DialogPage.finish();
		assertEquals(InviteDialogResponse.SENT, await("invite"));
		String onAndroid = String.join(",", friendIds(true));
		// The Android friends are expected to be stored comma-joined, in seeded order, both as
		// device friends and as already-sent friends.
		assertEquals(onAndroid, game.mySharedPreferences.getDeviceFriendsId());
		assertEquals(onAndroid, game.mySharedPreferences.getSendRequestFriends());
		// JSONArray.join quotes each string, so the quotes are stripped before comparing with the
		// comma-joined ids.
		assertEquals(onAndroid, lastRequest().getJSONArray("to").join(",").replace("\"", ""));

		// all device friends are invited: the dialog opens with no one, the user picks a friend
		String other = friendIds(false).get(1);
		// Saved so that dialogShown waits for a different dialog.
		Dialog first = ShadowDialog.getLatestDialog();
		game.sendRequestDialogWithFriendIds();
		dialogShown(first);
		DialogPage.finish(other);
		assertEquals(InviteDialogResponse.SENT, await("invite"));
		// The friend picked by the user is expected to be appended after the friends already
		// invited.
		assertEquals(onAndroid + "," + other, game.mySharedPreferences.getSendRequestFriends());
	}

	@Test
	public void requestDialogWithoutIdsStoresNothing() throws Exception {
		login();
		game.sendRequestDialogWithoutFriendIds();
		dialogShown(null);
		DialogPage.finish(friendIds(false).get(0));
		assertEquals(InviteDialogResponse.SENT, await("invite"));
		assertEquals(friendIds(false).get(0), lastRequest().getJSONArray("to").getString(0));
		// Without friend ids, nothing is expected to be stored as sent.
		assertNull(game.mySharedPreferences.getSendRequestFriends());

		Dialog first = ShadowDialog.getLatestDialog();
		game.sendRequestDialogWithoutFriendIds();
		dialogShown(first);
		DialogPage.cancel();
		assertEquals(InviteDialogResponse.CANCELLED, await("invite"));
	}

	@Test
	public void autoInviteOneFriendOrAllLoadedFriends() throws Exception {
		login();
		String friend = friendIds(false).get(1);
		game.autoInvite(AutoInviteType.SINGLE_FRIEND, friend, "Join me");
		assertTrue((Boolean) await("autoInvite"));
		assertEquals("[\"" + friend + "\"]", lastRequest().getJSONArray("to").toString());
		assertEquals("Join me", lastRequest().getString("message"));

		game.autoInvite(AutoInviteType.ALL_FRIENDS, null, "Join us");
		assertTrue((Boolean) await("autoInvite"));
		assertEquals(String.join(",", friendIds(false)), lastRequest().getJSONArray("to").join(",").replace("\"", ""));

		// An id that is not a friend is expected to report false instead of a sent request.
		game.autoInvite(AutoInviteType.SINGLE_FRIEND, "no-such-friend", "Hi");
		assertFalse((Boolean) await("autoInvite"));

		// a later launch has loaded no friends: auto invite loads them
		Game next = Robolectric.buildActivity(Game.class).setup().get();
		// Waits on next's own map, because await only reads game.got.
		waitFor(() -> next.got.containsKey("login"));
		next.autoInvite(AutoInviteType.ALL_FRIENDS, null, "Again");
		waitFor(() -> next.got.containsKey("autoInvite"));
		assertEquals(true, next.got.get("autoInvite"));
	}
}
