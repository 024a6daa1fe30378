/*
 * Result of a wall post, as given to onPostToWallListener.
 */
package com.facebook.library.enums;

public enum PostingResponse {
	SUCCESS, FAILURE
}
