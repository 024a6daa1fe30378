/*
 * Drives EmailInviterTask inside a Robolectric activity and inspects the e-mail intents it starts.
 * A contacts provider registered under the contacts authority supplies the address book.
 * nextStarted polls the main looper until the task's intent appears, since the intent may start
 * only after background work finishes. Successive calls on one task alternate between mailing
 * Facebook usernames and mailing contacts, so each test depends on the order of its calls.
 */
package com.facebook.library.invite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailInviterTaskTest {

	/** Two contacts: one with two addresses, one with none. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers the contact-list query with ids 1 and 2. Any other query, meaning the
		 * per-contact e-mail lookup, gets rows only when the first selection argument is 1, so
		 * contact 2 contributes no address.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				contacts.addRow(new Object[] { "1" });
				contacts.addRow(new Object[] { "2" });
				return contacts;
			}
			MatrixCursor emails = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA });
			if (args[0].equals("1")) {
				emails.addRow(new Object[] { "ann@mail.example" });
				emails.addRow(new Object[] { "ann@work.example" });
			}
			return emails;
		}

		/**
		 * Only query does real work; these members exist to satisfy ContentProvider's abstract
		 * methods.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Runs up to 500 rounds of draining the main looper and sleeping 20 ms, about ten seconds in
	 * all, and returns the first intent the activity has started.
	 */
	private static Intent nextStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no e-mail composer started");
	}

	@Test
	public void invitesAlternateBetweenFacebookUsernamesAndContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EmailInviterTask task = new EmailInviterTask(activity);

		task.inviteFriendsThroughEmail("Play with me", new ArrayList<String>(Arrays.asList("ann", " ", "bob")));
		Intent first = nextStarted(activity);
		assertEquals(Intent.ACTION_SEND, first.getAction());
		assertArrayEquals(new String[] { "ann@facebook.com", "bob@facebook.com" }, first.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Play with me", first.getStringExtra(Intent.EXTRA_TEXT));

		// This second call takes the contacts turn, which accepts a null message and a null list;
		// the text then falls back to one ending in a details link for the app's package.
		task.inviteFriendsThroughEmail(null, null);
		Intent second = nextStarted(activity);
		// The addresses are compared as sets because their order is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("ann@mail.example", "ann@work.example")),
				new HashSet<String>(Arrays.asList(second.getStringArrayExtra(Intent.EXTRA_BCC))));
		assertTrue(second.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));

		// The third send goes to the usernames again.
		task.inviteFriendsThroughEmail(null, new ArrayList<String>(Arrays.asList("cy")));
		assertArrayEquals(new String[] { "cy@facebook.com" }, nextStarted(activity).getStringArrayExtra(Intent.EXTRA_BCC));
	}

	@Test
	public void unreadableContactsLeaveTheBccOut() throws Exception {
		// No provider is registered here, so the contacts query yields nothing readable. The first
		// call spends the username turn with an empty list so that the second call reaches
		// contacts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EmailInviterTask task = new EmailInviterTask(activity);
		task.inviteFriendsThroughEmail(null, new ArrayList<String>());
		nextStarted(activity);
		task.inviteFriendsThroughEmail(null, null);
		// With no contacts read, the composer still starts but carries no BCC extra at all.
		assertEquals(null, nextStarted(activity).getStringArrayExtra(Intent.EXTRA_BCC));
	}
}
