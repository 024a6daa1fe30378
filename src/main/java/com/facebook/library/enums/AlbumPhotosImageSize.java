/*
 * Sizes a caller can ask for when reading album photo URLs.
 */
package com.facebook.library.enums;

public enum AlbumPhotosImageSize {
	Small, Big
}
