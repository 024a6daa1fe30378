/*
 * Two steps. First, getFriendList reads the user's friends with their devices and hands the
 * activity two comma-separated id strings: all friends, and friends with an Android device. Then
 * performDialogRequesting shows the app request dialog; when isFriendIdsSet, it is addressed to
 * the device ids not in the already-sent list. The dialog's result is mapped to SENT, CANCELLED or
 * FAILED and returned through onPerformDialogRequestingResponse, with the ids the request reached.
 * The optional progress dialog is dismissed just before the request dialog appears.
 */
package com.facebook.library.myactions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.enums.InviteDialogResponse;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the friend list (all ids, and ids of friends on an Android device) and opens the app
 * request dialog, addressed to the device friends not yet invited when friend ids are set.
 */
public class FacebookRequestDialog {
	private FacebookFragmentActivity context;
	private Session session;
	private ProgressDialog progress;

	public FacebookRequestDialog(FacebookFragmentActivity context, Session session, ProgressDialog progress) {
		this.context = context;
		this.session = session;
		this.progress = progress;
	}

	public void getFriendList() {
		Log.i("check", "getFriendList ");
		Bundle params = new Bundle();
		// Only id and devices are asked for, which is all the parsing below reads.
		params.putString("fields", "id,devices");
		Request request = new Request(session, "me/friends", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				ArrayList<String> all = new ArrayList<String>();
				ArrayList<String> onDevice = new ArrayList<String>();
				GraphObject graphObject = response.getGraphObject();
				try {
					// A failed response has no graph object; the exception that follows is caught
					// below, and the activity then gets empty strings.
					JSONArray jArray = graphObject.getInnerJSONObject().getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jsonObject = jArray.getJSONObject(i);
						String id = jsonObject.getString("id");
						all.add(id);
						JSONArray deviceArray = jsonObject.optJSONArray("devices");
						for (int j = 0; deviceArray != null && j < deviceArray.length(); j++) {
							String os = deviceArray.getJSONObject(j).optString("os");
							// A friend with two Android devices is still listed once; optString
							// gives an empty string for a missing os, which never matches.
							if (os.equalsIgnoreCase("Android") && !onDevice.contains(id)) {
								onDevice.add(id);
							}
						}
					}
				} catch (Exception e) {
					// Whatever was read before the failure is kept.
					Log.e("check", "Error in getFriendList : " + e.toString());
				}
				Log.i("check", "friend list : " + all.size() + ":" + onDevice.size());
				context.onGetFriendListResponse(TextUtils.join(",", all), TextUtils.join(",", onDevice));
			}
		});
		request.executeAsync();
	}

	public void performDialogRequesting(String sentIds, String deviceIds, final boolean isFriendIdsSet) {
		Log.i("check", "performDialogRequesting : " + isFriendIdsSet + ":" + sentIds + ":" + deviceIds);
		Bundle params = new Bundle();
		params.putString("message", context.getString(context.getApplicationInfo().labelRes));
		if (isFriendIdsSet) {
			// Example: sent "1,2" and device ids "2,3,3" give to = "3"; if every device id was
			// already sent, the to parameter is left out.
			ArrayList<String> sent = splitIds(sentIds);
			ArrayList<String> to = new ArrayList<String>();
			for (String id : splitIds(deviceIds)) {
				if (!sent.contains(id) && !to.contains(id)) {
					to.add(id);
				}
			}
			if (to.size() > 0) {
				params.putString("to", TextUtils.join(",", to));
			}
		}
		try {
			WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(context, session, params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							Log.i("check", "request dialog complete : " + values + ":" + error);
							if (error == null && values != null && values.getString("request") != null) {
								ArrayList<String> ids = new ArrayList<String>();
								// The dialog returns recipients as to[0], to[1] and so on, and the
								// loop stops at the first missing index.
								for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
									ids.add(values.getString("to[" + i + "]"));
								}
								context.onPerformDialogRequestingResponse(isFriendIdsSet,
										ids.size() > 0 ? TextUtils.join(",", ids) : null, InviteDialogResponse.SENT);
							} else if (error == null || error instanceof FacebookOperationCanceledException) {
								context.onPerformDialogRequestingResponse(isFriendIdsSet, null, InviteDialogResponse.CANCELLED);
							} else {
								context.onPerformDialogRequestingResponse(isFriendIdsSet, null, InviteDialogResponse.FAILED);
							}
						}
					}).build();
			// Dismissed only after the dialog has been built, just before it shows.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			requestsDialog.show();
		} catch (FacebookException e) {
			// The dialog cannot be built without an open session.
			Log.e("check", "Error in request dialog : " + e.toString());
			context.onPerformDialogRequestingResponse(isFriendIdsSet, null, InviteDialogResponse.FAILED);
		}
	}

	/**
	 * Splits a comma list, trimming each id and dropping blanks; null gives an empty list, and "
	 * 1, ,2" gives [1, 2].
	 */
	private ArrayList<String> splitIds(String ids) {
		ArrayList<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (id.trim().length() > 0) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}
}
