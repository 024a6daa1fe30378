/*
 * Walks a user's albums and each album's photos with synchronous Graph requests on a worker
 * thread. It fills a jagged array indexed by album, then photo, and also a flat list of the same
 * URLs. The calling thread starts the worker and joins it, so getImageUrl blocks until every
 * request is done. It then hands the flat list to the activity's album listener and returns the
 * array.
 */
package com.facebook.library.fetchphotos;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.enums.AlbumPhotosImageSize;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.model.GraphObject;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Reads the URLs of the photos of every album of the user, or of a friend, as [album][photo].
 * The Graph calls run on a worker thread that the caller waits for.
 */
public class FacebookAlbumPhotos {
	private FacebookFragmentActivity context;
	private Session session;
	private String[][] photosUrl;

	public FacebookAlbumPhotos(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public String[][] getImageUrl(AlbumPhotosImageSize imageSize) {
		return getImageUrl(imageSize, null);
	}

	/** A null friendId reads the user's own albums. */
	public String[][] getImageUrl(final AlbumPhotosImageSize imageSize, final String friendId) {
		final ArrayList<String> allUrls = new ArrayList<String>();
		// Reset first, so a failure before the albums load returns an empty array rather than the
		// previous call's result.
		photosUrl = new String[0][];
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray albums = getData((friendId == null ? "me" : friendId) + "/albums");
					photosUrl = new String[albums.length()][];
					for (int i = 0; i < albums.length(); i++) {
						JSONArray photos = getData(albums.getJSONObject(i).getString("id") + "/photos");
						photosUrl[i] = new String[photos.length()];
						for (int j = 0; j < photos.length(); j++) {
							photosUrl[i][j] = new Photos(photos.getJSONObject(j), context, session).getImageUrl(imageSize);
							allUrls.add(photosUrl[i][j]);
						}
					}
				} catch (Exception e) {
					// A failed request ends the walk. Albums read so far stay filled, later rows
					// stay null, and the flat list holds whatever was collected.
					Log.e("check", "Error in FacebookAlbumPhotos : " + e);
				}
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the results gathered so far are still delivered.
			Thread.currentThread().interrupt();
		}
		context.getAlbumPhotosListener(allUrls, friendId);
		return photosUrl;
	}

	private JSONArray getData(String graphPath) throws Exception {
		Response response = new Request(session, graphPath).executeAndWait();
		GraphObject graphObject = response.getGraphObject();
		if (graphObject == null) {
			// With no graph object the request failed, so its error is thrown and ends the walk.
			throw response.getError().getException();
		}
		return graphObject.getInnerJSONObject().getJSONArray("data");
	}
}
