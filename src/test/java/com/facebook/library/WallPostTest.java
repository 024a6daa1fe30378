/*
 * Robolectric tests of posting to my wall with and without an image, with friends tagged, of
 * posting to a friend's wall through the feed dialog, and of link sharing and an Open Graph
 * action. Each test checks the listener's PostingResponse, then reads the posts, albums or actions
 * recorded in GraphStandIn. Friend picking starts an activity for result with request code 100.
 * pickerReturns answers it directly, while the tagged image test drives the real
 * PickFriendsActivity.
 */
package com.facebook.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListView;

import com.facebook.android.R;
import com.facebook.library.enums.PostingResponse;
import com.facebook.library.pickfriends.FriendPickerApplication;
import com.facebook.library.pickfriends.PickFriendsActivity;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.DialogPage;

/** Posts to my wall with and without an image, to a friend's wall, links, Open Graph. */
public class WallPostTest extends GameHarness {

	/**
	 * The id of the i-th seeded friend, in seeded order.
	 */
	String friend(int i) throws Exception {
		return standIn.state().getJSONArray("friends").getJSONObject(i).getString("id");
	}

	JSONObject lastPost() throws Exception {
		JSONArray posts = standIn.state().getJSONArray("posts");
		return posts.getJSONObject(posts.length() - 1);
	}

	/**
	 * Searches every album for the photo whose name equals the caption, and fails the test if
	 * there is none.
	 */
	JSONObject uploaded(String caption) throws Exception {
		JSONArray albums = standIn.state().getJSONArray("albums");
		for (int i = 0; i < albums.length(); i++) {
			JSONArray photos = albums.getJSONObject(i).getJSONArray("photos");
			for (int j = 0; j < photos.length(); j++) {
				if (caption.equals(photos.getJSONObject(j).optString("name"))) {
					return photos.getJSONObject(j);
				}
			}
		}
		throw new AssertionError("no photo " + caption);
	}

	/** The friend picker the library started with request code 100, answered by the game. */
	void pickerReturns(List<GraphUser> picked) {
		// The selection is set before receiveResult so that the library finds it when it handles
		// the result.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		new FriendPickerApplication().setSelectedUsers(picked);
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	static GraphUser user(String id) {
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId(id);
		return user;
	}

	@Test
	public void postToMyWallWithImageUntaggedAndTaggedThroughThePicker() throws Exception {
		login();
		File image = File.createTempFile("shot", ".png");
		// Three bytes are enough for the upload, which the test checks only by caption and tags.
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		game.postToMyWallWithImage(Uri.fromFile(image), "untagged", false);
		assertEquals(PostingResponse.SUCCESS, await("post"));
		assertEquals(0, uploaded("untagged").getJSONArray("tags").length());

		game.postToMyWallWithImage(Uri.fromFile(image), "tagged", true);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		// The real picker is built from the intent the library started, so its list loads friends
		// as in the app.
		PickFriendsActivity picker = Robolectric.buildActivity(PickFriendsActivity.class, started.intent).setup().get();
		ListView list = picker.findViewById(R.id.com_facebook_picker_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> wanted = java.util.Arrays.asList(friend(0), friend(1));
		for (int i = 0; i < list.getCount(); i++) {
			// Rows that are not a GraphUser are skipped; only the two wanted friends are clicked.
			if (list.getItemAtPosition(i) instanceof GraphUser && wanted.contains(((GraphUser) list.getItemAtPosition(i)).getId())) {
				list.performItemClick(null, i, i);
			}
		}
		picker.findViewById(R.id.com_facebook_picker_done_button).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not pass the picker's result back on its own, so it is delivered here
		// with the started intent.
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(PostingResponse.SUCCESS, await("post"));
		assertEquals(new JSONArray().put(friend(0)).put(friend(1)).toString(), uploaded("tagged").getJSONArray("tags").toString());
	}

	@Test
	public void postToMyWallWithoutImageTagsAtMostFiftyPickedFriends() throws Exception {
		login();
		game.postToMyWallWithOutImage("hello", false);
		assertEquals(PostingResponse.SUCCESS, await("post"));
		assertEquals("hello", lastPost().getString("message"));

		game.postToMyWallWithOutImage("with friends", true);
		List<GraphUser> picked = new ArrayList<GraphUser>();
		// Sixty friends are picked; the post is expected to keep the first fifty, in order, so the
		// last tag is u49.
		for (int i = 0; i < 60; i++) {
			picked.add(user("u" + i));
		}
		pickerReturns(picked);
		assertEquals(PostingResponse.SUCCESS, await("post"));
		JSONArray tags = lastPost().getJSONArray("tags");
		assertEquals(50, tags.length());
		assertEquals("u49", tags.getString(49));
	}

	@Test
	public void postToFriendsWallThroughTheFeedDialog() throws Exception {
		login();
		game.postToFriendsWallWithOutImage("Beat my score", friend(0));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		DialogPage.finish();
		assertEquals(PostingResponse.SUCCESS, await("post"));
		// The feed dialog's post is expected to name the friend as its to field.
		assertEquals(friend(0), lastPost().getString("to"));
		assertEquals("Beat my score", lastPost().getString("description"));

		// no id: the friend is picked first; a cancelled dialog is a failure
		game.postToFriendsWallWithOutImage("Again", null);
		pickerReturns(java.util.Collections.singletonList(user(friend(1))));
		// back from the picker, the post is not asked again
		game.onResume();
		// Null means that onResume did not start a second picker for the same post.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
		DialogPage.cancel();
		// A cancelled feed dialog is expected to report FAILURE.
		assertEquals(PostingResponse.FAILURE, await("post"));
	}

	@Test
	public void shareLinkAndOpenGraphAction() throws Exception {
		login();
		game.shareLinkOnWall("http://game.example/level1", "My score");
		assertEquals(PostingResponse.SUCCESS, await("post"));
		assertEquals("http://game.example/level1", lastPost().getString("link"));
		assertEquals("My score", lastPost().getString("message"));
		// resumed before the answer comes, the link is not shared again
		int posts = standIn.state().getJSONArray("posts").length();
		game.shareLinkOnWall("http://game.example/level2", "Again");
		game.onResume();
		assertEquals(PostingResponse.SUCCESS, await("post"));
		// Gives a duplicate request time to arrive before the posts are counted.
		Thread.sleep(500);
		assertEquals(posts + 1, standIn.state().getJSONArray("posts").length());

		game.performOpenGraphAction();
		// The action has no listener in Game, so the test waits until GraphStandIn has recorded
		// it.
		waitFor(() -> standIn.state().getJSONArray("actions").length() == 1);
		assertEquals("http://samples.ogp.me/458630127550051", standIn.state().getJSONArray("actions").getJSONObject(0).getString("song"));
	}
}
