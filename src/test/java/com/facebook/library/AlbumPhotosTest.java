/*
 * Robolectric tests of the library's album photo URLs, the photo feed and the FacebookImage picker
 * screen. Expected values come from the albums and friend_albums that GraphStandIn was seeded
 * with. Results that arrive through listeners are read with await, which takes each value once.
 * The screen tests drive FacebookImage through its lifecycle with an ActivityController and wait
 * on its grids, since the loads finish on other threads. Both success and cancel results are
 * checked through the shadow activity.
 */
package com.facebook.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.GridView;

import com.facebook.Session;
import com.facebook.TestSession;
import com.facebook.android.R;
import com.facebook.library.enums.AlbumPhotosImageSize;
import com.facebook.library.fetchphotos.FacebookImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Album photo URLs, the photo feed, the FacebookImage screen. */
public class AlbumPhotosTest extends GameHarness {

	/** The seeded URLs under key, [album][photo]. */
	static List<List<String>> urls(JSONArray albums, String key) throws Exception {
		// Keeps the seeded order so the result compares element by element with the library's
		// nested arrays; two albums with photos a, b and none give [[a, b], []].
		List<List<String>> urls = new ArrayList<List<String>>();
		for (int i = 0; i < albums.length(); i++) {
			JSONArray photos = albums.getJSONObject(i).getJSONArray("photos");
			List<String> album = new ArrayList<String>();
			for (int j = 0; j < photos.length(); j++) {
				album.add(photos.getJSONObject(j).getString(key));
			}
			urls.add(album);
		}
		return urls;
	}

	/**
	 * Arrays.asList keeps each album's array order, so List.equals against urls() compares photo
	 * by photo.
	 */
	static List<List<String>> asLists(String[][] urls) {
		List<List<String>> lists = new ArrayList<List<String>>();
		for (String[] album : urls) {
			lists.add(java.util.Arrays.asList(album));
		}
		return lists;
	}

	@Test
	public void myAndAFriendsAlbumPhotoUrls() throws Exception {
		login();
		// The Small size is expected to give each seeded photo's picture field; the Big call below
		// is expected to give source.
		List<List<String>> mine = urls(standIn.state().getJSONArray("albums"), "picture");
		assertEquals(mine, asLists(game.getUserAlbumPhotosUrl(AlbumPhotosImageSize.Small)));
		List<String> flat = new ArrayList<String>();
		// The listener gets a single flat list, the albums concatenated in order, which is why the
		// nested lists are flattened here.
		mine.forEach(flat::addAll);
		assertEquals(flat, await("albumUrls"));

		JSONObject friendAlbums = standIn.state().getJSONObject("friend_albums");
		// Any friend will do; the first key of friend_albums is used.
		String friend = friendAlbums.keys().next();
		assertEquals(urls(friendAlbums.getJSONArray(friend), "source"),
				asLists(game.getFriendAlbumPhotosUrl(AlbumPhotosImageSize.Big, friend)));
	}

	@Test
	public void photoUrlsAskedLoggedOutOrWithoutReadPermissionAreNull() throws Exception {
		// The session only has the email permission and is not opened yet, so the photo read
		// permission is missing.
		Session.setActiveSession(TestSession.createSessionWithPrivateUser(game, java.util.Arrays.asList("email")));
		assertNull(game.getUserAlbumPhotosUrl(AlbumPhotosImageSize.Small));
		// the login replays the call, which again finds no read permission
		await("login");
		assertNull(game.getFriendAlbumPhotosUrl(AlbumPhotosImageSize.Big, "any"));
		assertNull(game.getFriendResponseQAF());
	}

	@Test
	public void photoFeedByLimitAndUntil() throws Exception {
		login();
		game.getPhotoFeeds(2, null);
		JSONArray newest = ((JSONObject) await("feed")).getJSONArray("data");
		assertEquals(2, newest.length());
		// One less than the second newest created_time, so the next page may hold only older
		// posts; a created_time of 1000 gives until 999, and every item must then be at most 999.
		long until = newest.getJSONObject(1).getLong("created_time") - 1;
		game.getPhotoFeeds(null, (int) until);
		JSONArray older = ((JSONObject) await("feed")).getJSONArray("data");
		assertTrue(older.length() > 0);
		for (int i = 0; i < older.length(); i++) {
			assertTrue(older.getJSONObject(i).getLong("created_time") <= until);
		}
	}

	/** The first cell's relativeImageView: it holds one image view, drawn at its size. */
	static void firstCellHoldsOneDrawnImage(GridView grid) {
		// Looks inside the first visible cell, so the grid must already have laid out children.
		ViewGroup cell = grid.getChildAt(0).findViewById(R.id.relativeImageView);
		assertEquals(1, cell.getChildCount());
		assertTrue(cell.getChildAt(0).getHeight() > 0);
	}

	@Test
	public void facebookImageReturnsTheTappedPhotosUrl() throws Exception {
		login();
		ActivityController<FacebookImage> controller = Robolectric.buildActivity(FacebookImage.class).setup();
		FacebookImage screen = controller.get();
		GridView albums = screen.findViewById(R.id.album_grid);
		JSONArray seeded = standIn.state().getJSONArray("albums");
		// Only albums with at least one photo are expected in the grid; seeded counts of 3, 0 and
		// 2 photos give 2 listed albums.
		int withPhotos = 0;
		for (int i = 0; i < seeded.length(); i++) {
			withPhotos += seeded.getJSONObject(i).getJSONArray("photos").length() > 0 ? 1 : 0;
		}
		final int listed = withPhotos;
		// The fetched user loads the albums a second time; tap once that load has ended.
		waitFor(() -> screen.getUserInformationObject() != null);
		// The dialog check makes sure the second load has ended, so the tap below does not race a
		// grid that is still being refilled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && albums.getAdapter().getCount() == listed
				&& albums.getChildCount() > 0);
		firstCellHoldsOneDrawnImage(albums);
		// back in the foreground, the albums are kept, not fetched again
		Object adapter = albums.getAdapter();
		// A full background and foreground cycle; the same adapter instance afterwards shows that
		// the albums were not fetched again.
		controller.pause().stop().start().resume();
		assertSame(adapter, albums.getAdapter());
		// Opens the first album; its seeded photos must number at least two for the tap at
		// position 1 below.
		albums.performItemClick(null, 0, 0);
		GridView photos = screen.findViewById(R.id.image_grid);
		JSONArray firstPhotos = seeded.getJSONObject(0).getJSONArray("photos");
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == firstPhotos.length());
		waitFor(() -> photos.getChildCount() > 0);
		firstCellHoldsOneDrawnImage(photos);
		// Tapping the second photo is expected to finish the screen with RESULT_OK and that
		// photo's source URL under the bitmap extra.
		photos.performItemClick(null, 1, 1);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(firstPhotos.getJSONObject(1).getString("source"), shadowOf(screen).getResultIntent().getStringExtra("bitmap"));
	}

	@Test
	public void facebookImageCancelsOfflineOrWithoutAlbums() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, FacebookImage is expected to finish during create with
		// RESULT_CANCELED.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		FacebookImage offline = Robolectric.buildActivity(FacebookImage.class).create().get();
		assertTrue(offline.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());

		// The saved network info is restored so that the login and the album load below can run.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		login();
		// An empty albums array is expected to make the screen cancel once its load ends, hence
		// the waitFor on isFinishing.
		standIn.state().put("albums", new JSONArray());
		FacebookImage empty = Robolectric.buildActivity(FacebookImage.class).setup().get();
		waitFor(() -> empty.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
	}
}
