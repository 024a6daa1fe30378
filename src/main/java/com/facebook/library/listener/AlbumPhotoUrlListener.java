package com.facebook.library.listener;

import java.util.ArrayList;

/**
 * Receives the flat list of album photo URLs and the friend id, which is null for the user's own
 * albums.
 */
public interface AlbumPhotoUrlListener {
	void getAlbumPhotosListener(ArrayList<String> image_urls, String mFriendId);
}
