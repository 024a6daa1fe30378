package com.facebook.library.listener;

import com.facebook.library.friends.FriendsData;

/**
 * Callbacks for loaded friends data and for profile picture processing.
 */
public interface FriendsDataListener {
	void getMyCompleteFriendsDataListener(FriendsData mMyFriendsData);

	void onProcessFriendsProfilePictureListener();
}
