/*
 * Adds profile-picture lookups to the friend loader. Each public method starts a worker thread
 * that turns a size or a width and height into either a Graph "fields" entry or a direct picture
 * URL, performs the blocking request, and reports to a callback on the activity from that worker
 * thread. Link lookups read picture.data.url from the Graph response and pass null on any failure;
 * bitmap lookups download the image straight from the picture endpoint and pass a null bitmap on
 * failure or when the activity's session check fails. The all-friends variants empty
 * profilePicture and refill it with one entry per friend returned.
 */
package com.facebook.library.friends;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.enums.ProfilePictureImageSize;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.model.GraphObject;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsData  extends Friends{

	public FriendsData(FacebookFragmentActivity facebookFragmentActivity, Session session) {
		super(facebookFragmentActivity, session);
	}

	public void getFriendProfilePictureBitmap 
	( final ProfilePictureImageSize profilePictureImageSize, final String friendId) { 
		
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				processProfilePictureBitmap(profilePictureImageSize, friendId,
						getFieldEntryForImageBitmap(profilePictureImageSize, friendId)); 
			} 
		}).start(); 
	} 

	public void getFriendProfilePictureBitmapCustom 
	(final int width,final int height, final String friendId) { 
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				processProfilePictureBitmapCustom(width, height, friendId); 
			} 
		}).start(); 
	} 

	public void getFriendProfilePictureLink 
	(final ProfilePictureImageSize profileImageSize, final String friendId) { 
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				processProfilePictureLink(profileImageSize, friendId,
						getFieldEntryForImageURL(profileImageSize)); 
			} 
		}).start(); 
	} 

	/**
	 * The fields entry for 100 by 80 is "picture.width(100).height(80)"; the callback gets the
	 * same width and height back.
	 */
	public void getFriendProfilePictureLinkCustom 
	(final int width, final int height, final String friendId){ 
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				processProfilePictureLinkCustom(width, height, friendId,
						"picture.width(" + width + ").height(" + height + ")"); 
			} 
		}).start();
	}

	public void processAllFriendsProfilePictureLink(
			final ProfilePictureImageSize profileImageSize) { 
		// Cleared on the caller's thread before the worker starts, so readers see an empty list
		// until the refill completes.
		profilePicture.clear(); 
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				processProfilePictureLinkForAllFriends(getFieldEntryForImageURL(profileImageSize));  
			} 
		}).start(); 
	} 

	public void processAllFriendsProfilePictureLinkCustom(final int width, final int height) { 
		profilePicture.clear(); 
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				processProfilePictureLinkForAllFriends
				("picture.width(" + width + ").height(" + height + ")"); 
			} 
		}).start(); 
	} 

	/**
	 * Each size names its picture field, e.g. "picture.type(normal)". An unlisted size gives "".
	 */
	private String getFieldEntryForImageURL(ProfilePictureImageSize profileImageSize) { 
		String fieldEntry = ""; 
		switch (profileImageSize) { 
		case Small: 
			fieldEntry = "picture.type(small)"; 
			break; 
		case Normal: 
			fieldEntry = "picture.type(normal)"; 
			break; 
		case Large: 
			fieldEntry = "picture.type(large)"; 
			break; 
		case Square: 
			fieldEntry = "picture.type(square)"; 
			break; 
		default: 
			break; 
		} 
		return fieldEntry; 
	} 

	private String getFieldEntryForImageBitmap(ProfilePictureImageSize profileImageSize, 
			String userId) { 
		String fieldEntry = "http://graph.facebook.com/"+ userId + "/picture?type="; 
		switch (profileImageSize) { 
		case Small: 
			fieldEntry += "small"; 
			break; 
		case Normal: 
			fieldEntry += "normal"; 
			break; 
		case Large: 
			fieldEntry += "large";
			break; 
		case Square: 
			fieldEntry += "square";
			break; 
		default: 
			break; 
		} 
		return fieldEntry; 
	} 

	private void processProfilePictureLink
	(ProfilePictureImageSize profileImageSize, String id, String fieldEntry) { 
		String picturelink = null; 
		Bundle params = new Bundle(); 
		params.putString("fields", fieldEntry); 
		// Requests the friend's node with fields such as "picture.type(small)", expecting
		// {"picture":{"data":{"url":...}}}.
		Request req = new Request(session, id, params, HttpMethod.GET); 
		Response res = Request.executeAndWait(req); 
		GraphObject graphObject = res.getGraphObject();
		try { 
			// A failed request has no graph object, and the link stays null.
			JSONObject innerJson = graphObject.getInnerJSONObject(); 
			JSONObject picture = innerJson.getJSONObject("picture"); 
			JSONObject data = picture.getJSONObject("data"); 
			picturelink = data.getString("url"); 
		} catch (JSONException e) { 
			e.printStackTrace(); 
		} catch(Exception e2) { 
			e2.printStackTrace(); 
		} 
		// Called in every case, with picturelink null when any step above failed.
		context.onGetProfilePictureLink(profileImageSize, id, picturelink); 
	} 

	private void processProfilePictureLinkCustom(int width, int height, String id, 
			String fieldEntry) { 
		String picturelink = null; 
		Bundle params = new Bundle(); 
		params.putString("fields", fieldEntry); 
		Request req = new Request(session, id, params, HttpMethod.GET); 
		Response res = Request.executeAndWait(req); 
		GraphObject graphObject = res.getGraphObject(); 
		try { 
			JSONObject innerJson = graphObject.getInnerJSONObject(); 
			JSONObject picture = innerJson.getJSONObject("picture"); 
			JSONObject data = picture.getJSONObject("data"); 
			picturelink = data.getString("url"); 
		} catch (JSONException e) { 
			e.printStackTrace(); 
		} catch(Exception e2) { 
			e2.printStackTrace(); 
		} 
		context.onGetProfilePictureLinkCustom(width, height, id, picturelink); 
	} 

	private void processProfilePictureLinkForAllFriends(String fieldEntry) { 
		Bundle params = new Bundle(); 
		params.putString("fields", fieldEntry); 
		// Only one response is read, holding at most 1000 friends; no further pages are requested.
		params.putString("limit", "1000"); 
		Request req = new Request(session, "me/friends", params, HttpMethod.GET); 
		Response res = Request.executeAndWait(req); 
		GraphObject graphObject = res.getGraphObject(); 
		try { 
			JSONArray jArray = graphObject.getInnerJSONObject().getJSONArray("data"); 
			Log.i("check", "picture array length : " + jArray.length()); 
			for (int i = 0; i < jArray.length(); i++) { 
				JSONObject jsonObject = jArray.getJSONObject(i); 
				try{ 
					JSONObject picture = jsonObject.getJSONObject("picture"); 
					JSONObject data = picture.getJSONObject("data"); 
					profilePicture.add(data.getString("url")); 
				} catch(Exception e) { 
					Log.e("check","Error in profilePicture"); 
					// " " keeps one entry per returned friend even when its picture data is
					// missing.
					profilePicture.add(" "); 
				} 
			} 
		} catch (Exception e) { 
			Log.e("Error in FriendsData GetData method", e.toString()); 
		} 
		Log.i("check", "id : " + ids.size()); 
		Log.i("check", "name : " + name.size()); 
		Log.i("check", "usrname : " + userName.size()); 
		Log.i("check", "profilepicture : " + profilePicture.size()); 
		context.onProcessFriendsProfilePictureListener(); 
	} 

	private void processProfilePictureBitmap 
	(ProfilePictureImageSize profileImageSize, String id, String urlString) { 
		Bitmap bitmap = null; 
		// When the activity's session check is false nothing is downloaded and the callback gets a
		// null bitmap.
		if (context.isSessionOpenRestrict() == true) { 
			URL url; 
			try { 
				url = new URL(urlString); 
				URLConnection conn = url.openConnection(); 
				InputStream content = conn.getInputStream(); 
				// decodeStream gives null for data it cannot decode, which reaches the callback as
				// a null bitmap.
				bitmap = BitmapFactory.decodeStream(content); 
				content.close(); 
			} catch (MalformedURLException e) { 
				e.printStackTrace(); 
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
		} 
		context.onGetProfilePictureBitmap(profileImageSize, id, bitmap); 
	} 

	private void processProfilePictureBitmapCustom 
	(int width, int height, String id) { 
		String urlString = "http://graph.facebook.com/"+ id + "/picture?width=" + width+ "&height=" + height; 
		Bitmap bitmap = null; 
		if (context.isSessionOpenRestrict() == true) { 
			URL url; 
			try { 
				url = new URL(urlString); 
				URLConnection conn = url.openConnection(); 
				InputStream content = conn.getInputStream(); 
				bitmap = BitmapFactory.decodeStream(content); 
				content.close(); 
			} catch (MalformedURLException e) { 
				e.printStackTrace(); 
			} 
			catch (Exception e) { 
				e.printStackTrace(); 
			} 
		} 
		context.onGetProfilePictureBitmapCustom(width, height, id, bitmap); 
	} 

}
