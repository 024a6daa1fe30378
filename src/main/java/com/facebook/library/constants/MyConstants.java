/*
 * Permission lists asked of the user; the example test joins both lists to open a session that can
 * both read and post.
 */
package com.facebook.library.constants;

import java.util.Arrays;
import java.util.List;

public class MyConstants {
	/** Asked at login. "user_photos" is the one hasReadPermissions checks. */
	public static final List<String> READ_PERMISSIONS = Arrays.asList("user_photos", "email", "user_birthday", "user_location", "user_friends");
	/** Asked once on the first run. "photo_upload" is the one hasPublishPermission checks. */
	public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("photo_upload", "publish_actions");
}
