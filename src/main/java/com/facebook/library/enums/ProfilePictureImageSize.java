/*
 * Profile picture sizes a caller can request for a user.
 */
package com.facebook.library.enums;

public enum ProfilePictureImageSize {
	Small, Normal, Large, Square
}
