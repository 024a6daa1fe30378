/*
 * Sends an app request as a synchronous Graph POST and reports to the activity's auto-invite
 * listener whether it succeeded. A single-friend invite posts to that friend's apprequests edge.
 * Any other invite posts to the user-level edge with the comma-separated ids from the loaded
 * friends data.
 */
package com.facebook.library.myactions;

import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.enums.AutoInviteType;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

/**
 * Sends an app request without a dialog, to one friend or to the loaded friends. Called on a
 * background thread, so the request runs synchronously.
 */
public class AutoInviting {
	private FacebookFragmentActivity context;
	private Session session;

	public AutoInviting(FacebookFragmentActivity context, Session session) {
		this.context = context;
		this.session = session;
	}

	public void autoInvite(AutoInviteType type, String friendId, String message) {
		Log.i("check", "autoInvite : " + type + ":" + friendId);
		Bundle params = new Bundle();
		if (message != null) {
			params.putString("message", message);
		}
		String graphPath;
		if (type == AutoInviteType.SINGLE_FRIEND) {
			graphPath = friendId + "/apprequests";
		} else {
			graphPath = "apprequests";
			// Needs the friends data to be loaded first; when it has no ids, the request goes out
			// without an ids parameter.
			String ids = context.getFriendsDataObject().getIdsString();
			if (ids != null) {
				params.putString("ids", ids);
			}
		}
		Request request = new Request(session, graphPath, params, HttpMethod.POST);
		Response response = request.executeAndWait();
		Log.i("check", "autoInvite response : " + response);
		// Success means only that the response carried no error.
		context.onAutoInviteListener(type, friendId, response.getError() == null);
	}
}
