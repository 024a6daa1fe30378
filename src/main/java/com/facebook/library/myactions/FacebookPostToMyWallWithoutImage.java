/*
 * Posts the optional caption to me/feed asynchronously, adding the friends' ids as tags only when
 * tagging is asked for and the id string is non-empty. The response is passed unchanged to the
 * activity's onPostToMyWallWithOutImageResponse.
 */
package com.facebook.library.myactions;

import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

/**
 * Posts a status message on the user's own wall (me/feed), tagging friends when asked.
 */
public class FacebookPostToMyWallWithoutImage {
	private FacebookFragmentActivity context;
	private Session session;

	public FacebookPostToMyWallWithoutImage(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void performPostToWall(String caption, boolean isTagging, String friendsIds) {
		Log.i("check", "performPostToWall without image : " + isTagging + ":" + friendsIds);
		Bundle params = new Bundle();
		// With a null caption and no tags, the POST goes out with no parameters, and the server's
		// answer is what the activity receives.
		if (caption != null) {
			params.putString("message", caption);
		}
		if (isTagging && friendsIds != null && friendsIds.length() > 0) {
			params.putString("tags", friendsIds);
		}
		Request request = new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i("check", "onPostToMyWallWithOutImage : " + response);
				context.onPostToMyWallWithOutImageResponse(response);
			}
		});
		request.executeAsync();
	}
}
