/*
 * Whether an automatic app request goes to one friend or to all of them.
 */
package com.facebook.library.enums;

public enum AutoInviteType {
	SINGLE_FRIEND, ALL_FRIENDS
}
