/*
 * Names of stored flags passed to switchMyPreference with an on or off value.
 */
package com.facebook.library.enums;

public enum PreferenceNameType {
	AutoInvite, IsAutoPostingAPICalled, IsAutoPostingServiceRunning
}
