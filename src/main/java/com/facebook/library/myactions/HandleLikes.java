/*
 * Each method sends one asynchronous request to the post's likes edge: POST to like, DELETE to
 * unlike and GET to read. Each reports to the activity's like listener with the post id, so
 * callers can match an answer to its post.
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
 * Likes or unlikes a post, and reads its likes page by page.
 */
public class HandleLikes {
	private FacebookFragmentActivity context;
	private Session session;

	public HandleLikes(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void makeLike(final String postId) {
		Log.i("check", "makeLike : " + postId);
		new Request(session, postId + "/likes", null, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i("check", "makeLike response : " + response);
				// The listener is called whatever the response says, so it signals that the
				// request finished, not that the like was accepted.
				context.onLikeListener(postId);
			}
		}).executeAsync();
	}

	public void makeUnlike(final String postId) {
		Log.i("check", "makeUnlike : " + postId);
		new Request(session, postId + "/likes", null, HttpMethod.DELETE, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i("check", "makeUnlike response : " + response);
				context.onUnlikeListener(postId);
			}
		}).executeAsync();
	}

	public void getLikes(final String postId, String afterId) {
		Log.i("check", "getLikes : " + postId + ":" + afterId);
		Bundle params = new Bundle();
		// A null afterId reads the first page; passing the after cursor from a previous page's
		// paging data continues from there.
		if (afterId != null) {
			params.putString("after", afterId);
		}
		new Request(session, postId + "/likes", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				JSONObject json = null;
				// Any error or a missing body yields null for the listener.
				if (response.getError() == null && response.getGraphObject() != null) {
					json = response.getGraphObject().getInnerJSONObject();
				}
				Log.i("check", "getLikes response : " + json);
				context.onGetLikeListener(json, postId);
			}
		}).executeAsync();
	}
}
