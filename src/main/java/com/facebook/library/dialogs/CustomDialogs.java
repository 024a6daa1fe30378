/*
 * Holds the activity and the flag that chooses custom dialogs over plain ones; the constructor
 * only stores them, and no behaviour is defined here.
 */
package com.facebook.library.dialogs;

import com.facebook.library.sharing.others.FacebookFragmentActivity;

/**
 * The dialogs of the game's Facebook activity; showCustom tells whether the game asked for its
 * own look instead of the plain dialogs.
 */
public class CustomDialogs {
	private FacebookFragmentActivity context;
	private boolean showCustom;

	public CustomDialogs(FacebookFragmentActivity context, boolean showCustom) {
		this.context = context;
		this.showCustom = showCustom;
	}
}
