/*
 * Robolectric tests of FriendsData as filled by getFriends, the friend profile picture links and
 * bitmaps, and the raw friends response. Every expectation is read from the friends seeded in
 * GraphStandIn, in the same order. Each listener result is taken once with await, so a call that
 * follows an earlier callback waits for a fresh value. A request for an unknown id is expected to
 * call back anyway, with the missing link stored as the string null.
 */
package com.facebook.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.library.enums.ProfilePictureImageSize;
import com.facebook.library.friends.FriendsData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The friends, their profile pictures, the raw friends response. */
public class FriendsTest extends GameHarness {

	@Test
	public void getFriendsFillsFriendsData() throws Exception {
		login();
		// The login's first-run calls already deliver friends; taking that value first makes the
		// next await wait for the getFriends(true) result.
		await("friends");
		game.getFriends(true);
		FriendsData data = (FriendsData) await("friends");
		JSONArray friends = standIn.state().getJSONArray("friends");
		assertEquals(friends.length(), data.getIds().size());
		for (int i = 0; i < friends.length(); i++) {
			JSONObject friend = friends.getJSONObject(i);
			assertEquals(friend.getString("name"), data.getNames().get(i));
			assertEquals(friend.getString("first_name"), data.getFirstNames().get(i));
			// A friend without a username is expected to appear as a single space.
			assertEquals(friend.optString("username", " "), data.getUserNames().get(i));
			// Device membership must match exactly: a friend is listed if and only if their
			// devices array mentions Android.
			assertEquals(friend.optJSONArray("devices") != null && friend.getJSONArray("devices").toString().contains("Android"),
					data.getDevice().contains(friend.getString("id")));
		}
	}

	@Test
	public void friendsProfilePictures() throws Exception {
		login();
		FriendsData data = (FriendsData) await("friends");
		String id = data.getIds().get(0);
		data.getFriendProfilePictureLink(ProfilePictureImageSize.Normal, id);
		assertEquals("http://graph.facebook.com/" + id + "/picture?type=normal", await("link"));
		data.getFriendProfilePictureLinkCustom(100, 80, id);
		assertEquals("http://graph.facebook.com/" + id + "/picture?width=100&height=80", await("linkCustom"));
		// a failed request still calls back, with no link
		data.getFriendProfilePictureLink(ProfilePictureImageSize.Small, "no-such-id");
		// Game.put turns a null link into the string null, so a failed request reads as "null"
		// here.
		assertEquals("null", await("link"));
		data.getFriendProfilePictureLinkCustom(100, 80, "no-such-id");
		assertEquals("null", await("linkCustom"));
		data.getFriendProfilePictureBitmap(ProfilePictureImageSize.Large, id);
		assertTrue(await("bitmap") instanceof Bitmap);
		data.getFriendProfilePictureBitmapCustom(50, 50, id);
		assertTrue(await("bitmapCustom") instanceof Bitmap);

		data.processAllFriendsProfilePictureLink(ProfilePictureImageSize.Square);
		await("allPictures");
		// After processing, there is one picture link per friend id, and the links keep the ids'
		// order.
		assertEquals(data.getIds().size(), data.getProfilePicture().size());
		assertTrue(data.getProfilePicture().get(1).endsWith(data.getIds().get(1) + "/picture?type=square"));
	}

	@Test
	public void rawFriendsResponse() throws Exception {
		login();
		// Returns at once, with no listener, so no await is needed.
		JSONObject response = game.getFriendResponseQAF();
		assertEquals(standIn.state().getJSONArray("friends").length(), response.getJSONArray("data").length());
	}
}
