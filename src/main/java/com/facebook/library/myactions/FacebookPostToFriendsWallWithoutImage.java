/*
 * Builds a feed dialog from the session, addressed to the given friend with the message as its
 * description, and shows it. Both the dialog's completion and any failure to build it are reported
 * through the activity's onPostToFriendsWallWithOutImageResponse, with the returned values and a
 * PostingResponse.
 */
package com.facebook.library.myactions;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.library.enums.PostingResponse;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.widget.WebDialog;

/**
 * Opens the feed dialog addressed to one friend. It is a success only when the dialog returns a post_id.
 */
public class FacebookPostToFriendsWallWithoutImage {
	private FacebookFragmentActivity context;
	private Session session;

	public FacebookPostToFriendsWallWithoutImage(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void performPostToWall(String message, String friendId) {
		Log.i("check", "performPostToWall friend : " + friendId);
		try {
			WebDialog feedDialog = new WebDialog.FeedDialogBuilder(context, session)
					.setTo(friendId)
					.setDescription(message)
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							Log.i("check", "feed dialog complete : " + values + ":" + error);
							// A completion without an error but with no post_id counts as FAILURE,
							// the same as any error.
							if (error == null && values != null && values.getString("post_id") != null) {
								context.onPostToFriendsWallWithOutImageResponse(values, PostingResponse.SUCCESS);
							} else {
								context.onPostToFriendsWallWithOutImageResponse(values, PostingResponse.FAILURE);
							}
						}
					}).build();
			feedDialog.show();
		} catch (FacebookException e) {
			// The dialog cannot be built without an open session.
			Log.e("check", "Error in feed dialog : " + e.toString());
			// No values exist at this point, so null is passed along with FAILURE.
			context.onPostToFriendsWallWithOutImageResponse(null, PostingResponse.FAILURE);
		}
	}
}
