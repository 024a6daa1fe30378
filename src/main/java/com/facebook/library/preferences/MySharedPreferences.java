/*
 * Wraps one private SharedPreferences file with typed getters and setters for the library's flags,
 * access token and friend id lists. Boolean defaults are false except isFirstTime, which starts
 * true and which setIsFirstTime can only set to false.
 */
package com.facebook.library.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * The library's stored flags and ids, kept in the SharedPreferences named by the game.
 */
public class MySharedPreferences {
	private SharedPreferences prefs;

	public MySharedPreferences(String name, Context context) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void putBoolean(String key, boolean value) {
		// commit writes synchronously, unlike apply, so every setter returns only after the value
		// is stored, and calls on the main thread wait for that write.
		prefs.edit().putBoolean(key, value).commit();
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getAutoPublish() {
		return prefs.getBoolean("autoPublish", false);
	}

	/**
	 * No method here clears autoPublish; once saved, it stays true.
	 */
	public void saveAutoPublish() {
		putBoolean("autoPublish", true);
	}

	public boolean getAutoInvite() {
		return prefs.getBoolean("autoInvite", false);
	}

	public void setAutoInvite() {
		putBoolean("autoInvite", true);
	}

	public boolean getIsFirstTime() {
		return prefs.getBoolean("isFirstTime", true);
	}

	public void setIsFirstTime() {
		putBoolean("isFirstTime", false);
	}

	public boolean getIsAutoPostingAPICalled() {
		return prefs.getBoolean("isAutoPostingAPICalled", false);
	}

	public void setIsAutoPostingAPICalled(boolean flag) {
		putBoolean("isAutoPostingAPICalled", flag);
	}

	public void setIsAutoPostingServiceRunning(boolean flag) {
		putBoolean("isAutoPostingServiceRunning", flag);
	}

	public boolean getIsLogin() {
		return prefs.getBoolean("isLogin", false);
	}

	public void setIsLogin(boolean flag) {
		putBoolean("isLogin", flag);
	}

	public String getAccessToken() {
		return prefs.getString("accessToken", null);
	}

	public void saveAccessToken(String token) {
		putString("accessToken", token);
	}

	public void saveAllFriendsId(String ids) {
		putString("allFriendsId", ids);
	}

	public String getDeviceFriendsId() {
		return prefs.getString("deviceFriendsId", null);
	}

	public void saveDeviceFriendsId(String ids) {
		putString("deviceFriendsId", ids);
	}

	public String getSendRequestFriends() {
		return prefs.getString("sendRequestFriends", null);
	}

	/** Adds the ids to the ones kept, each id once. */
	public void saveSendRequestFriends(String ids) {
		LinkedHashSet<String> all = new LinkedHashSet<String>();
		// Example: kept "1,2" plus new "2,3" stores "1,2,3"; the LinkedHashSet keeps each id in
		// the order it first appeared.
		String kept = getSendRequestFriends();
		if (kept != null) {
			all.addAll(Arrays.asList(kept.split(",")));
		}
		// ids must be non-null; a trailing comma adds nothing, since split drops trailing empty
		// strings.
		all.addAll(Arrays.asList(ids.split(",")));
		putString("sendRequestFriends", TextUtils.join(",", all));
	}
}
