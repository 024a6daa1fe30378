/*
 * Builds the story from the app's label, a store link for its package name, and the optional icon
 * and description, then posts it asynchronously. The response goes unchanged to the activity's
 * onAutoPublishResponse.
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
 * Posts the app's story (name, store link, icon, description) on the user's wall (me/feed).
 */
public class FacebookAutoPublish {
	private FacebookFragmentActivity context;
	private Session session;

	public FacebookAutoPublish(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void performAutoPublish(String iconUrl, String description) {
		Log.i("check", "performAutoPublish : " + iconUrl);
		Bundle params = new Bundle();
		// The name is read from the application info's label resource, so the app must declare a
		// string resource as its label.
		params.putString("name", context.getString(context.getApplicationInfo().labelRes));
		params.putString("link", "https://play.google.com/store/apps/details?id=" + context.getPackageName());
		// A null icon or description leaves that field out rather than sending an empty value.
		if (iconUrl != null) {
			params.putString("picture", iconUrl);
		}
		if (description != null) {
			params.putString("description", description);
		}
		Request request = new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i("check", "onAutoPublish : " + response);
				context.onAutoPublishResponse(response);
			}
		});
		request.executeAsync();
	}
}
