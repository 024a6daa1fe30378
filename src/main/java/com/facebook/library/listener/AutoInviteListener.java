package com.facebook.library.listener;

import com.facebook.library.enums.AutoInviteType;

/**
 * Callback for an automatic app request, with its type, the friend id and a success flag.
 */
public interface AutoInviteListener {
	void onAutoInviteListener(AutoInviteType autoInviteType, String freindsId, boolean flag);
}
