package com.facebook.library.listener;

import com.facebook.library.enums.InviteDialogResponse;

/**
 * Receives the outcome of the app request dialog.
 */
public interface InviteDialogListener {
	void onInviteDialogListener(InviteDialogResponse responseStatus);
}
