/*
 * Sends an asynchronous GET for the user's photos and hands the activity's photo feed listener the
 * response JSON, or null when the request failed.
 */
package com.facebook.library.myactions;

import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

import org.json.JSONObject;

/**
 * Reads the user's photos (me/photos), with an optional limit and until.
 */
public class PhotoFeeds {
	private FacebookFragmentActivity context;
	private Session session;

	public PhotoFeeds(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void generatePhotoFeeds(Integer limit, Integer until) {
		Log.i("check", "generatePhotoFeeds : " + limit + ":" + until);
		Bundle params = new Bundle();
		// A null limit or until leaves that parameter out; values go as decimal strings, so 25
		// becomes "25".
		if (limit != null) {
			params.putString("limit", String.valueOf(limit));
		}
		if (until != null) {
			params.putString("until", String.valueOf(until));
		}
		new Request(session, "me/photos", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				JSONObject json = null;
				// Error details are not passed on; the listener sees only null.
				if (response.getError() == null && response.getGraphObject() != null) {
					json = response.getGraphObject().getInnerJSONObject();
				}
				context.onPhotoFeedListener(json);
			}
		}).executeAsync();
	}
}
