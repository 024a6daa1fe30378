/*
 * Sends the link and the message, each only when non-null, as an asynchronous POST and passes the
 * response unchanged to the activity's onShareLinkOnWallResponse.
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
 * Shares a link with a message on the user's own wall (me/feed).
 */
public class FacebookShareLinkOnWall {
	private FacebookFragmentActivity context;
	private Session session;

	public FacebookShareLinkOnWall(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void performShareLinkOnWall(String link, String caption) {
		Log.i("check", "performShareLinkOnWall : " + link);
		Bundle params = new Bundle();
		// Either field may be null; the request still goes out, and any server error reaches the
		// activity inside the response.
		if (link != null) {
			params.putString("link", link);
		}
		if (caption != null) {
			params.putString("message", caption);
		}
		Request request = new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i("check", "onShareLinkOnWall : " + response);
				context.onShareLinkOnWallResponse(response);
			}
		});
		request.executeAsync();
	}
}
