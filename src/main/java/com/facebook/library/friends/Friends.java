/*
 * Loads the signed-in user's friend list from the Graph API "me/friends" edge on a background
 * thread that the constructor starts at once. Each friend adds one entry to the id, name,
 * first-name and user-name lists, and its id is added to device once for every listed device whose
 * os is Android. When the loop ends, even after a failure, isGetFriendDataComplete becomes true
 * and the activity's listener is called from that worker thread. Setting stopThread stops the loop
 * between friends, and getIdsString joins the first ids for later requests.
 */
package com.facebook.library.friends;

import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.model.GraphObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {
	/**
	 * ids, name, firstName and userName grow together, one entry per friend; a friend missing id,
	 * name or first_name aborts the whole loop, which can leave earlier lists one entry longer.
	 */
	protected ArrayList<String> ids;
	protected ArrayList<String> name;
	protected ArrayList<String> firstName;
	protected ArrayList<String> userName;
	/**
	 * Holds friend ids, not device names, and repeats an id when that friend lists more than one
	 * Android device.
	 */
	protected ArrayList<String> device;
	protected ArrayList<String> profilePicture;
	protected FacebookFragmentActivity context;
	protected String idsString;
	/**
	 * Volatile because the worker thread writes it while other threads poll it.
	 */
	public volatile boolean isGetFriendDataComplete;
	protected Session session;
	public volatile boolean stopThread; // checked by the loader thread to stop reading friends early
	private Response response;

	Friends(FacebookFragmentActivity facebookFragmentActivity, Session session) {
		context = facebookFragmentActivity;
		this.session = session;
		ids = new ArrayList<String>();
		name = new ArrayList<String>();
		firstName = new ArrayList<String>();
		userName = new ArrayList<String>();
		device = new ArrayList<String>();
		profilePicture = new ArrayList<String>();
		getData();
	}

	public ArrayList<String> getIds() {
		return ids;
	}

	public ArrayList<String> getUserNames() {
		return userName;
	}

	public ArrayList<String> getNames() {
		return name;
	}

	public ArrayList<String> getFirstNames() {
		return firstName;
	}

	public ArrayList<String> getDevice() {
		return device;
	}

	public ArrayList<String> getProfilePicture() {
		return profilePicture;
	}

	private void getData() {
		Log.i("check","getData ");
		new Thread(new Runnable() {
			@Override
			public void run() {
				isGetFriendDataComplete = false;
				Bundle params = new Bundle();
				params.putString("fields", "first_name,name,username,devices");
				Request request = new Request(session, "me/friends", params, HttpMethod.GET);	
				// executeAndWait blocks until the response arrives, which is why this runs on its
				// own thread.
				response = request.executeAndWait();
				GraphObject graphObject = response.getGraphObject();
				try {
					// With no graph object or no "data" array the outer catch is reached, the
					// lists stay empty and completion is still reported.
					JSONArray jArray = graphObject.getInnerJSONObject().getJSONArray("data");
					Log.i("check", "freinds array length : " + jArray.length());
					for (int i = 0; i < jArray.length() && stopThread==false; i++) {
						JSONObject jsonObject = jArray.getJSONObject(i);
						ids.add(jsonObject.getString("id"));
						name.add(jsonObject.getString("name"));
						firstName.add(jsonObject.getString("first_name"));
						// A missing username stores " " so userName stays aligned with ids.
						try {
							userName.add(jsonObject.getString("username"));
						} catch(Exception e) {
							Log.e("check", "Error in username");
							userName.add(" ");
						}
						// A friend without a "devices" array is skipped silently and simply never
						// appears in device.
						try	{
							JSONArray deviceArray = jsonObject.getJSONArray("devices");
							for (int j = 0; j < deviceArray.length(); j++) {
								String os = deviceArray.getJSONObject(j).getString("os");
								if (os != null && os.equalsIgnoreCase("Android")) {
									device.add(jsonObject.getString("id"));
								}
							}
						} catch(JSONException e) {
						}
					}
				} catch (Exception e) {
					Log.e("Error in FriendsData GetData method", e.toString());
				}
				isGetFriendDataComplete = true;
				Log.i("check","friends data : " + ids.size()+ ":" + name.size()+":" +userName.size() +":" + device.size());
				// The listener receives this object cast to FriendsData, so loading assumes the
				// instance is a FriendsData; it runs on the worker thread.
				context.getMyCompleteFriendsDataListener((FriendsData) Friends.this);
			}
		}).start();
	}

	public String getIdsString() {
		Log.i("check","getIdsString ");
		if (ids != null) {
			// Joins at most the first 50 ids with commas, e.g. "11,12,13". With no ids it returns
			// null.
			idsString = null;
			for (int i = 0; i < ids.size() && i < 50; i++) {
				if (idsString == null) {
					idsString = ids.get(i);
				} else {
					idsString += "," + ids.get(i);
				}
			}
		}
		return idsString;
	}

}
