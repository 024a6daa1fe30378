package com.facebook.library.listener;

import android.graphics.Bitmap;

import com.facebook.library.enums.ProfilePictureImageSize;

/**
 * Callbacks for a profile picture, delivered as a URL or as a Bitmap, chosen either by a preset
 * size or by a custom width and height, each with the user's id.
 */
public interface ProfilePictureListener {
	void onGetProfilePictureLink(ProfilePictureImageSize mProfilePictureImageSize, String fbUserId, String imageUrlPath);

	void onGetProfilePictureLinkCustom(int width, int height, String fbUserId, String imageUrlPath);

	void onGetProfilePictureBitmap(ProfilePictureImageSize mProfilePictureImageSize, String fbUserId, Bitmap pictureBitmap);

	void onGetProfilePictureBitmapCustom(int width, int height, String fbUserId, Bitmap pictureBitmap);
}
