/*
 * Starts the friends load on the activity and marks the auto-posting service as running in
 * preferences until that load completes. A background thread checks the FriendsData completion
 * flag every 50 ms, then clears the running flag and runs the optional callback. If
 * getFriendsDataObject returns null after getFriends, no thread is started and the flag is left
 * untouched.
 */
package com.facebook.library.api.autoposting;

import android.util.Log;

import com.facebook.Session;
import com.facebook.library.enums.PreferenceNameType;
import com.facebook.library.friends.FriendsData;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

/**
 * The calls made once on the first open session: the friends are loaded, so that auto invite and
 * the game find them ready. The running state is stored while they load.
 */
public class AutoPostingAPICalling {
	private FacebookFragmentActivity context;
	private Session session;
	private Runnable onComplete;

	/** @param onComplete run on the loading thread once the friends are loaded, may be null */
	public AutoPostingAPICalling(FacebookFragmentActivity context, Session session, Runnable onComplete) {
		this.context = context;
		this.session = session;
		this.onComplete = onComplete;
	}

	public void makeAPICalling() {
		Log.i("check", "makeAPICalling ");
		context.getFriends(false);
		final FriendsData friendsData = context.getFriendsDataObject();
		if (friendsData == null) {
			return;
		}
		context.switchMyPreference(PreferenceNameType.IsAutoPostingServiceRunning, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!friendsData.isGetFriendDataComplete) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// An interrupt ends the wait without clearing the running flag or calling
						// onComplete.
						return;
					}
				}
				context.switchMyPreference(PreferenceNameType.IsAutoPostingServiceRunning, false);
				if (onComplete != null) {
					onComplete.run();
				}
			}
		}).start();
	}
}
