/*
 * Hosts an SDK FriendPickerFragment configured from the intent extras that populateParameters
 * writes, so a caller fills its Intent with that method before starting this activity. The
 * fragment is created once and found again after the activity is recreated. It gets its error and
 * Done listeners on every onCreate and loads its data on each start.
 */
package com.facebook.library.pickfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

/**
 * Shows the user's friends with the SDK's friend picker; Done keeps the selection in
 * FriendPickerApplication and returns RESULT_OK.
 */
public class PickFriendsActivity extends FragmentActivity {
	private FriendPickerFragment friendPickerFragment;

	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
		intent.putExtra(FriendPickerFragment.USER_ID_BUNDLE_KEY, userId);
		intent.putExtra(FriendPickerFragment.MULTI_SELECT_BUNDLE_KEY, multiSelect);
		intent.putExtra(FriendPickerFragment.SHOW_TITLE_BAR_BUNDLE_KEY, showTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager manager = getSupportFragmentManager();
		// After a configuration change the framework restores the fragment, so adding another
		// would stack two pickers in the content view.
		if (savedInstanceState == null) {
			friendPickerFragment = new FriendPickerFragment(getIntent().getExtras());
			manager.beginTransaction().add(android.R.id.content, friendPickerFragment).commit();
		} else {
			friendPickerFragment = (FriendPickerFragment) manager.findFragmentById(android.R.id.content);
		}
		// Listeners are not saved with the fragment's state, so they are set again on each
		// creation.
		friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				Log.e("check", "PickFriendsActivity : " + error);
			}
		});
		friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
			@Override
			public void onDoneButtonClicked(PickerFragment<?> fragment) {
				new FriendPickerApplication().setSelectedUsers(friendPickerFragment.getSelection());
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Passing false leaves data that is already loaded in place instead of forcing a reload.
		friendPickerFragment.loadData(false);
	}
}
