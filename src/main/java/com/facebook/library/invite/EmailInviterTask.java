/*
 * Builds an invitation email and hands it to an ACTION_SEND chooser as a "message/rfc822" intent.
 * The constructor starts a background read of the device contacts' email addresses into emailList.
 * inviteFriendsThroughEmail alternates between two modes via the "SendOnFBId" preference: one puts
 * the fetched contact addresses in BCC, the other turns Facebook user names into "@facebook.com"
 * addresses. Both modes work on a worker thread, send a message to mHandler so the progress dialog
 * is dismissed, and then start the activity. mHandler uses the no-argument Handler constructor, so
 * the object must be created on a thread with a Looper.
 */
package com.facebook.library.invite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

public class EmailInviterTask {
	private Context context;
	/**
	 * A set, so duplicate addresses collapse; filled by the fetch thread and read by an invite
	 * thread once isContactFetched is true.
	 */
	private HashSet<String> emailList;
	/**
	 * Volatile so the invite thread's wait loop sees the fetch thread's write.
	 */
	private volatile boolean isContactFetched;
	private final String PREFS_NAME = "inviteEmail";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private ProgressDialog dialog;
	/**
	 * Set when reading contacts fails; the contacts invite then leaves out the BCC list.
	 */
	private boolean isExceptionOccur;

	public EmailInviterTask(Context context) {
		this.context = context;
		emailList = new HashSet<String>();
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		fetchContacts();
	}

	private void saveEmailSending(boolean sendOnFBId) {
		editor = prefs.edit();
		editor.putBoolean("SendOnFBId", sendOnFBId);
		editor.commit();
	}

	/**
	 * Defaults to true when nothing is saved, so the very first invite uses Facebook ids.
	 */
	private boolean getEmailSending() {
		return prefs.getBoolean("SendOnFBId", true);
	}

	private void inviteWithContactIds(final String emailText) {
		Log.i("check","inviteWithContactIds ");
		// The dialog is shown on the caller's thread only when contacts are still loading.
		if (isContactFetched != true) {
			dialog = ProgressDialog.show(context, "Just a second...", "Processing");			
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("check","inviteWithContactIds run ");
				// wait until fetchContacts has finished
				while (isContactFetched != true) {
				}
				Log.i("check","run complete");
				// Any message makes mHandler dismiss the dialog if it is showing.
				mHandler.sendMessage(Message.obtain());
				String emailBody;
				if (emailText == null) {
					emailBody = "- I came across this awesome app for my phone \ufffd "
							+ context.getString(
									context.getApplicationInfo().labelRes)
							+ ". I think you should check it out too! It\ufffds really fun! Get it from the Android market - "
							+ "https://play.google.com/store/apps/details?id=" + context.getPackageName();
				} else {
					emailBody = emailText;
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("message/rfc822");
				String to[] = { "invite@mail.example" };
				sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
				if (isExceptionOccur != true) {
					sendIntent.putExtra(Intent.EXTRA_BCC,emailList.toArray(new String[0]));		
				}
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hey");
				sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
				// Cleared after building the intent, so a later contacts invite on this object
				// attaches the BCC list again.
				isExceptionOccur = false;
				context.startActivity(sendIntent);
			}
		}).start();
	}

	private void inviteWithFacebookIds
	(final String emailText, final ArrayList<String> friendsUserName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> emailList = new ArrayList<String>();
				Log.i("check", "inviteWithfacebookIds : run");
				String emailBody;
				if(friendsUserName!=null) {
					// keep at most 500 recipients
					while(friendsUserName.size() > 500) {
						friendsUserName.remove(500);
					}
				}
				mHandler.sendMessage(Message.obtain());
				if (emailText == null) {
					emailBody = "- I came across this awesome app for my phone \ufffd "
							+ context.getString(
									context.getApplicationInfo().labelRes)
									+ ". \n \n I think you should check it out too! It\ufffds really fun! Get it from the Android market - "
									+ "https://play.google.com/store/apps/details?id="
									+ context.getPackageName();
				} else {
					emailBody = emailText;
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("message/rfc822");
				String to[] = { "invite@mail.example" };
				sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
				if (friendsUserName != null) {
					for (String x : friendsUserName) {
						if (x != null && !x.equals(" ")) {
							emailList.add(x + "@facebook.com");
						}
					}
					sendIntent.putExtra(Intent.EXTRA_BCC,emailList.toArray(new String[0]));
				}
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hey");
				sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
				context.startActivity(sendIntent);
			}
		}).start();
	}

	// dismisses the progress dialog once an invite thread is ready
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.i("check", "handle message ");
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
			}
		};
	};

	/**
	 * A stored false sends via contacts and stores true; a stored true sends via Facebook ids and
	 * stores false, so successive calls alternate.
	 */
	public void inviteFriendsThroughEmail(String emailText, 
			ArrayList<String> friendsUserName) {
		if (getEmailSending() != true) {
			inviteWithContactIds(emailText);
			saveEmailSending(true);
		} else {
			inviteWithFacebookIds(emailText, friendsUserName);
			saveEmailSending(false);
		}
	}

	private void fetchContacts() {
		Log.i("check","fetchContacts ");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Caps how many addresses are read, counting duplicates too, so the set may end up
				// below 1000 even when the cap is hit.
				int Max = 1000;
				try {
					isExceptionOccur = false;
					int i = 0;
					Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,null, null, null, null);
					while (cursor.moveToNext()) 
					{
						  String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						  Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
						  while (emails.moveToNext()) 
						  {
						   String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						   emailList.add(emailAddress);
						   i++;
						   // Leaves the email cursor early; the check below then stops the contact
						   // loop too.
						   if (i >= Max) {
							   break;
						   }
						  }
						  emails.close();
						  if (i >= Max) {
							  break;
						  }
					}
					cursor.close();
					Log.i("check","email-list size:" + emailList.size());
				} catch (Exception e) {
					Log.e("check","could not fetch contacts");
					isExceptionOccur = true;
				}
				// Set whether or not the fetch failed, so a waiting invite thread can always
				// continue.
				isContactFetched = true;
			}
		}).start();
	}
}
