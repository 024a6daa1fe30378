/*
 * Robolectric test of liking a post, reading its likes page by page and unliking it. GraphStandIn
 * records the likes, and each result is taken once with await.
 */
package com.facebook.library;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Like, unlike and read the likes of a post. */
public class LikesTest extends GameHarness {

	/**
	 * getLikes reports through the likes listener; this helper waits for it and returns the data
	 * array.
	 */
	JSONArray likes(String postId, String after) {
		game.getLikes(postId, after);
		try {
			return ((JSONObject) await("likes")).getJSONArray("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void likeUnlikeAndGetLikes() throws Exception {
		login();
		String userId = standIn.state().getJSONObject("user").getString("id");
		String postId = "p1";
		game.makeLike(postId);
		assertEquals(postId, await("like"));
		JSONArray likes = likes(postId, null);
		assertEquals(1, likes.length());
		assertEquals(userId, likes.getJSONObject(0).getString("id"));
		// Paging after the only liker's id is expected to give an empty page.
		assertEquals(0, likes(postId, userId).length());

		game.makeUnlike(postId);
		assertEquals(postId, await("unlike"));
		assertEquals(0, likes(postId, null).length());
	}
}
