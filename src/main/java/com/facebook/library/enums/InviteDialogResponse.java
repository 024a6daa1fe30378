/*
 * Outcome of the app request dialog: sent, cancelled or failed.
 */
package com.facebook.library.enums;

public enum InviteDialogResponse {
	SENT, CANCELLED, FAILED
}
