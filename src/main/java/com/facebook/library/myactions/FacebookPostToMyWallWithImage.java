/*
 * Reads the whole image behind the content URI into memory and attaches it as the source bytes of
 * a POST to me/photos. The optional caption and tag ids go with it, and the request is sent
 * asynchronously. The raw response goes to the activity's onPostToMyWallWithImageResponse.
 */
package com.facebook.library.myactions;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Uploads a photo to the user's own album (me/photos) with a caption and, when tagging, the friends' ids.
 */
public class FacebookPostToMyWallWithImage {
	private FacebookFragmentActivity context;
	private Session session;

	public FacebookPostToMyWallWithImage(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void performPostToWall(Uri imageUri, String caption, boolean isTagging, String friendsIds) {
		Log.i("check", "performPostToWall with image : " + imageUri + ":" + isTagging + ":" + friendsIds);
		Bundle params = new Bundle();
		try {
			InputStream in = context.getContentResolver().openInputStream(imageUri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until read returns -1; a 20480-byte image can arrive as three
			// reads of 8192, 8192 and 4096 bytes.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			params.putByteArray("source", out.toByteArray());
		} catch (Exception e) {
			// Without the image the request still goes out, and the server's error comes back as the response.
			Log.e("check", "Error in reading image : " + e.toString());
		}
		if (caption != null) {
			params.putString("message", caption);
		}
		// Tags are sent only when tagging is on and the id string is non-empty, so an empty string
		// never reaches the request.
		if (isTagging && friendsIds != null && friendsIds.length() > 0) {
			params.putString("tags", friendsIds);
		}
		Request request = new Request(session, "me/photos", params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.i("check", "onPostToMyWallWithImage : " + response);
				context.onPostToMyWallWithImageResponse(response);
			}
		});
		request.executeAsync();
	}
}
