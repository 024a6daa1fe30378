/*
 * An abstract base activity that wraps the Facebook SDK session and exposes posting, link sharing,
 * invites, likes, photo feeds, album photo and friends operations to subclasses. Each public
 * operation saves its arguments and records itself in facebookAction, then checks for an open
 * session with a fetched user and the needed permission. If either is missing it starts a login or
 * permission request and leaves the action pending. Session callbacks, onResume and the login
 * button's user-info callback all run updateUI, which replays the pending action through
 * switchThroughFacebookAction. Results come back through listener methods that only log or do
 * nothing here, so subclasses override them; initializeFacebook must run before onStart because
 * onStart uses loginButton.
 */
package com.facebook.library.sharing.others;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.R;
import com.facebook.library.api.autoposting.AutoPostingAPICalling;
import com.facebook.library.constants.MyConstants;
import com.facebook.library.dialogs.CustomDialogs;
import com.facebook.library.enums.AlbumPhotosImageSize;
import com.facebook.library.enums.AutoInviteType;
import com.facebook.library.enums.FacebookAction;
import com.facebook.library.enums.InviteDialogResponse;
import com.facebook.library.enums.PostingResponse;
import com.facebook.library.enums.PostingType;
import com.facebook.library.enums.PreferenceNameType;
import com.facebook.library.enums.ProfilePictureImageSize;
import com.facebook.library.fetchphotos.FacebookAlbumPhotos;
import com.facebook.library.friends.FriendsData;
import com.facebook.library.listener.AlbumPhotoUrlListener;
import com.facebook.library.listener.AutoInviteListener;
import com.facebook.library.listener.FriendsDataListener;
import com.facebook.library.listener.InviteDialogListener;
import com.facebook.library.listener.LikeListener;
import com.facebook.library.listener.LoginListener;
import com.facebook.library.listener.LogoutListener;
import com.facebook.library.listener.PhotoFeedListener;
import com.facebook.library.listener.ProfilePictureListener;
import com.facebook.library.listener.WallPostListener;
import com.facebook.library.myactions.AutoInviting;
import com.facebook.library.myactions.FacebookAutoPublish;
import com.facebook.library.myactions.FacebookPostToFriendsWallWithoutImage;
import com.facebook.library.myactions.FacebookPostToMyWallWithImage;
import com.facebook.library.myactions.FacebookPostToMyWallWithoutImage;
import com.facebook.library.myactions.FacebookRequestDialog;
import com.facebook.library.myactions.FacebookShareLinkOnWall;
import com.facebook.library.myactions.HandleLikes;
import com.facebook.library.myactions.PhotoFeeds;
import com.facebook.library.pickfriends.FriendPickerApplication;
import com.facebook.library.pickfriends.PickFriendsActivity;
import com.facebook.library.preferences.MySharedPreferences;
import com.facebook.library.user.UserInformation;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public abstract class FacebookFragmentActivity extends FragmentActivity implements WallPostListener, LoginListener, AlbumPhotoUrlListener,FriendsDataListener
																,InviteDialogListener, AutoInviteListener,PhotoFeedListener ,LikeListener,ProfilePictureListener	{

	/**
	 * Forwards the activity lifecycle to the SDK. It is created in onCreate with the status
	 * callback, so every session state change reaches onSessionStateChange.
	 */
	private UiLifecycleHelper uiHelper;
	public UserInformation userInformation;
	/**
	 * Set only by onUserInfoFetched. isSessionOpenRestrict treats the session as usable only once
	 * this is non-null.
	 */
	private GraphUser user;
	ProgressDialog progress;
	/**
	 * Volatile because the background thread started by autoInvite polls it until loading
	 * completes.
	 */
	private volatile FriendsData friendsData;
	
	/**
	 * Kept in a field because onGetFriendListResponse continues with the same dialog that
	 * sendRequestDialogWithFriendIds created.
	 */
	private FacebookRequestDialog fbDialog;

	/**
	 * The fields from here down to autoInviteType hold the last arguments of each operation, so
	 * switchThroughFacebookAction can call it again with the same values after a login or
	 * permission grant.
	 */
	Uri imageUri;
	private String captionText, link;
	private Integer limit;
	private Integer until;
	private String __after_id;
	private String friendId;
	private String postId;
	private String message;
	private String friendsIdForSharing;
	private PostingType postingType;
	private AutoInviteType autoInviteType;
	
	boolean isShare,isTagging;
	/**
	 * The operation waiting to be replayed by updateUI. Each operation sets it on entry and resets
	 * it to NONE once it has actually dispatched.
	 */
	private FacebookAction facebookAction;
	
	private String PREFS_NAME;
	public MySharedPreferences mySharedPreferences;
	
	private FriendPickerApplication friendPickerApplication;

	private AutoInviting autoInviting;
	/**
	 * Refreshed from Session.getActiveSession() as a side effect of isSessionOpenRestrict and the
	 * permission checks, so helpers built with it get whatever value the last check stored.
	 */
	protected Session session;
	/**
	 * Written by the worker thread in getFriendResponseQAF and read by the waiting thread once
	 * isReturnOperationCompleted turns true.
	 */
	Response res;
	boolean isAutoPublish,isAutoInvited,isAutoInviteForDeveloper,isFirstTime,isAutoPostingAPICalled,isServiceRunning,isPostPermissionPublished, isLauncherActivity;
	private FacebookAlbumPhotos facebookMyAlbumPhotos;
	public CustomDialogs customDialog;
	
	private AlbumPhotosImageSize albumPhotosImageSize;
	private PhotoFeeds photoFeeds;
	private HandleLikes handleLikes;
	private LogoutListener logoutListener;
	public LoginButton loginButton;	
	/**
	 * Static and volatile, so they are shared by every instance of the subclasses and the threads
	 * that wait on them see updates.
	 */
	static volatile boolean isReturnOperationCompleted,isCallbackReturn;
	GraphObject graphObject;
	
	

    /**
     * Sets up the SDK helper and the progress dialog, clears any pending action, and loads the
     * stored flags. isFirstTime is read before setIsFirstTime is called, so this instance keeps
     * the value that was stored before it was created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		progress = new ProgressDialog(this);
		
		facebookAction=FacebookAction.NONE;
		postingType = PostingType.NONE;
		
		//FETCH MY PREFERENCE VALUES
		PREFS_NAME= this.getString(this.getApplicationInfo().labelRes);
		this.mySharedPreferences= new MySharedPreferences(PREFS_NAME,this);
		this.isAutoPublish=this.mySharedPreferences.getAutoPublish();
		this.isAutoInvited=this.mySharedPreferences.getAutoInvite();
		this.isFirstTime=this.mySharedPreferences.getIsFirstTime();
		this.isAutoPostingAPICalled=this.mySharedPreferences.getIsAutoPostingAPICalled();
		this.mySharedPreferences.setIsFirstTime();
		
		this.friendPickerApplication = new FriendPickerApplication();
		
		// When the subclass reports this is the first Facebook activity, the auto-posting flag is
		// cleared in memory and in storage, so the next updateUI with an open session calls the
		// auto-posting API again.
		if(isFirstFBActivity())
		{
			this.isAutoPostingAPICalled=false;
			switchMyPreference(PreferenceNameType.IsAutoPostingAPICalled, false);
		}
    }
    
    
	/**
	 * Hooks the login button callbacks into this activity. It throws if initializeFacebook has not
	 * set loginButton yet.
	 */
	@Override
    public void onStart() {
        super.onStart();
      
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			
			@Override
			public void onUserInfoFetched(GraphUser fetchedUser) {
				Log.i("check", "onUserInfoFetched ");
				user = fetchedUser;
	            if(isSessionOpenRestrict())
	            {
	            	userInformation= new UserInformation(user,FacebookFragmentActivity.this,Session.getActiveSession());
	            }
	            updateUI();
	            
	            if(fetchedUser == null)
	            {
	            	getUpdateFacebookInformation(false);
	            }
	            else
	            {
	            	getUpdateFacebookInformation(true);
	            }
			}

		});
        
        loginButton.setUserSharingCallback(new LoginButton.UserSharingCallback() {
			
			@Override
			public void onSharingCall(boolean bvalue) {
				isShare = bvalue;
	            updateUI();
				
			}

			@Override
			public void onLoginCallback() {
				onLoginResponse();
			}

			@Override
			public void onLogoutCallback() {
				mySharedPreferences.setIsLogin(false);
				
				if(logoutListener!=null)
				{
					logoutListener.onLogoutListener();
				}
			}
		});
        
    }


    
	
	@Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Running updateUI here lets an operation that left for login or a permission screen
        // resume when the activity returns.
        updateUI();
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        uiHelper.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("check", "onActivityResult : "+requestCode+":"+resultCode+":"+data+"::"+isCallbackReturn);
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK handles the result first, so login and permission flows finish before the flags
        // below are examined.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code used for the friend picker
        if (requestCode == 100) 
        {
        	// Runs for every result code of the picker. If nothing was selected,
        	// processSelectedFriends passes an empty id string to the stored posting type.
        	processSelectedFriends();
        }
        else
        {
        	// Clearing the pending action keeps updateUI from replaying an operation the user
        	// backed out of.
        	if(resultCode==RESULT_CANCELED)
        	{
        		this.facebookAction = FacebookAction.NONE;
        		isCallbackReturn = false;
        	}
        	// RESULT_OK counts as a login return only after performPublish has run. updateUI then
        	// calls onLoginResponse once and clears the flag.
        	if(resultCode==RESULT_OK)
        	{
        		if(isPostPermissionPublished)
        		{
        			isCallbackReturn = true;
        		}
        	}
        }
        Log.i("check", "onActivityResult callback is : "+isCallbackReturn);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }
	
	@Override
	protected void onStop() {
	    // Closes the Flurry analytics session that belongs to this activity.
	    FlurryAgent.onEndSession(this);
	    super.onStop();
	}
	
	@Override
    public void onDestroy() {
		// The friends loading thread is told to stop only if this activity has not started the
		// auto-posting call; once isServiceRunning is set in updateUI the thread keeps going.
		if(friendsData != null)
		{
			if(!isServiceRunning)
			{
			friendsData.stopThread = true;
			}
		}
        super.onDestroy();
        uiHelper.onDestroy();
    }
	
	

	/**
	 * Receives every session state change from the SDK through uiHelper.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    Log.i("check", "onSessionStateChange ");
	    // Saves the token on every state change, so getSessionAccessToken returns the most recent
	    // one, even while the session is not open.
	    mySharedPreferences.saveAccessToken(session.getAccessToken());
	    updateUI();
	}
	
	// UI state change handling
    private void updateUI() {
		Log.i("check", "updateUI ");
	    if(isSessionOpenRestrict()) {
	    	if(!mySharedPreferences.getIsLogin())
			{
				mySharedPreferences.setIsLogin(true);
			}
	    	
	    	if(!this.isAutoInvited)
	    	{
	    		if(isAutoInviteForDeveloper){
		    	}
	    		
	    	}
	    	// Auto-publishes only on the first updateUI that finds the permission; the in-memory
	    	// flag stops repeats in this instance, and onAutoPublishResponse stores it for later
	    	// launches.
	    	if(hasPublishPermission()) {
	    		if(!isAutoPublish)
	    		{
	    			autoPublish();
	    		}
	    		isAutoPublish=true;
			}
	    	
	    	// Consumes the flag set in onActivityResult after a permission request returned
	    	// RESULT_OK, so onLoginResponse runs once per return.
	    	if(isCallbackReturn) {
	    		Log.i("check", "callback is not null....going to call onLoginResponse");
    			onLoginResponse();
    			isCallbackReturn=false;
			}
	    	
	    	//Very important....to automatically call a operation selected by user.
	    	switchThroughFacebookAction(this.facebookAction);
	    	
	    	// The flag is set and stored before the call, so later updateUI runs skip it even
	    	// while the call is still in progress. isServiceRunning then stops onDestroy from
	    	// halting the friends thread.
	    	if(!isAutoPostingAPICalled)
	    	{
	    		Log.i("check", "updateUI autoPostingAPICalled");
		    	isAutoPostingAPICalled=true;
		    	switchMyPreference(PreferenceNameType.IsAutoPostingAPICalled, true);
		    	AutoPostingAPICalling mAutoPostingAPICalling= new AutoPostingAPICalling(this, this.session,null);
		        mAutoPostingAPICalling.makeAPICalling();
		        this.isServiceRunning=true;
	    	}
	    }
	    // Uses the session field instead of isSessionOpenRestrict, so the first-run publish
	    // request can fire before the user has been fetched. performPublish clears isFirstTime, so
	    // it happens once per instance.
	    if (session != null && session.isOpened() && this.isFirstTime ) {
	    	performPublish();  
        }
	}
	
	public String getSessionAccessToken()
	{
		return this.mySharedPreferences.getAccessToken();
	}
	
	/**
	 * Returns true only when the active session is open and a user has been fetched. For example,
	 * with an open session but onUserInfoFetched not yet called it returns false, so operations
	 * fall back to a login click. It also refreshes the session field.
	 */
	public boolean isSessionOpenRestrict() {
		boolean enableButtons=false;
		
		session = Session.getActiveSession();
	    if (session != null && session.isOpened()) {
	        enableButtons = true;
	    } 
	    
	    Log.i("check", "enableButtons : "+enableButtons +"::"+(session != null && session.isOpened())+"::"+(user!=null));
	    if(enableButtons && user!=null)
	    {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * Reports the stored login flag, not the live session, so it can differ from
	 * isSessionOpenRestrict.
	 */
	public boolean isSessionOpen()
	{
		return this.mySharedPreferences.getIsLogin();
	}
	
	/**
	 * The presence of "photo_upload" among the session permissions is the only test used for all
	 * publish actions.
	 */
	private boolean hasPublishPermission() {
	    session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("photo_upload");
	}
	
	
	
	 /**
	  * isPostPermissionPublished is set before anything else, even when there is no session, so a
	  * later RESULT_OK in onActivityResult is taken as the return from this request. Clearing
	  * isFirstTime here stops updateUI from asking again.
	  */
	 private void performPublish() {
		 	Log.i("check", "performPublish ");
	        session = Session.getActiveSession();
	        isPostPermissionPublished = true;
	        if (session != null) {
	            try{
		            	isFirstTime=false;
		            	Session.NewPermissionsRequest newPermissionsRequest = new Session
		                        .NewPermissionsRequest(this, MyConstants.PUBLISH_PERMISSIONS);
		            	session.requestNewPublishPermissions(newPermissionsRequest);
		            }
	            catch(Exception e){}
	        }	        
	    }
	
	/**
	 * "user_photos" stands for all read access in friends, album and friend-list calls.
	 */
	public boolean hasReadPermissions() {
	    session = Session.getActiveSession();
	    
	    
		return session != null && session.getPermissions()
				.contains("user_photos");
	}
	
	public void performRead() {
	    session = Session.getActiveSession();
	    if (session != null) {
	        try{
	            	Session.NewPermissionsRequest newPermissionsRequest = new Session
	                        .NewPermissionsRequest(this, MyConstants.READ_PERMISSIONS);
	            	session.requestNewReadPermissions(newPermissionsRequest);
	            }
	        catch(Exception e){}
	    }	        
	}
	
	public UserInformation getUserInformationObject()
	{
		return this.userInformation;
	}
	
	/**
	 * The listener is stored before the logout click, so onLogoutCallback can reach it. Without a
	 * usable session only a toast is shown.
	 */
	public void onLogout(LogoutListener mLogoutListener)
	{
		this.logoutListener=mLogoutListener;
        if(isSessionOpenRestrict())
        {
        	loginButton.testLogoutClick();
        }
        else
        {
        	Toast.makeText(FacebookFragmentActivity.this,"Please be login for performing Logout operation",Toast.LENGTH_SHORT).show();
        }
		
	}
	
	/**
	 * Starts the login button flow only when isSessionOpenRestrict is false; otherwise it just
	 * shows a toast.
	 */
	public void onLogin() {
		if(!isSessionOpenRestrict())
        {
			loginButton.testLoginClick();
        }
		else
		{
			Toast.makeText(FacebookFragmentActivity.this,"Session is already open...not require login once again",Toast.LENGTH_SHORT).show();
		}
	}
	
	//POST TO MY WALL WITH/WITHOUT IMAGE
	
	public void postToMyWallWithImage(Uri imageUri,String captionText,boolean isTagging)
	{
		// The helper is built before isSessionOpenRestrict refreshes the session field.
		FacebookPostToMyWallWithImage fbPosting;
		fbPosting = new FacebookPostToMyWallWithImage(this,session);
		this.facebookAction=FacebookAction.POSTTOMYWALLWITHIMAGE;
		this.imageUri = imageUri;
		this.captionText=captionText;
		this.isTagging=isTagging;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission()) {
				progress.setMessage("Posting....Please wait....");
				progress.setCancelable(true);
				progress.show();
				// Without tagging the post goes out at once. With tagging the friend picker opens
				// under request code 100, and postingType lets processSelectedFriends finish the
				// post with the chosen ids.
				if(!isTagging)
				{
					fbPosting.performPostToWall(imageUri,captionText,isTagging,null);
				}
				else
				{
					postingType = PostingType.POSTONMYWALL_WITHIMAGE_MULTI;
					friendPickerApplication.setSelectedUsers(null);
	                Intent intent = new Intent(this, PickFriendsActivity.class);
	                PickFriendsActivity.populateParameters(intent, null, true, true);
	                startActivityForResult(intent, 100);
				}
				// Cleared only after dispatch. When the permission is missing the action stays
				// pending, so updateUI repeats this call after the grant.
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	
	/**
	 * Called by the posting helper on completion. It clears the pending action, hides the progress
	 * dialog and reports SUCCESS to the listener.
	 */
	public void onPostToMyWallWithImageResponse(Response mResponse) {
		this.facebookAction=FacebookAction.NONE;
		if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
		onPostToWallListener(PostingResponse.SUCCESS);
		Toast.makeText(FacebookFragmentActivity.this,"Posted Successfully",Toast.LENGTH_LONG).show();
	}
	
//POST TO MY WALL WITH IMAGE COMPLETE

	
//POST TO MY WALL WITHOUT IMAGE
	
	public void postToMyWallWithOutImage(String captionText,boolean isTagging)
	{
		// Follows the same flow as postToMyWallWithImage, without the image.
		FacebookPostToMyWallWithoutImage fbPosting;
		fbPosting = new FacebookPostToMyWallWithoutImage(this,session);
		this.facebookAction=FacebookAction.POSTTOMYWALLWITHOUTIMAGE;
		this.captionText=captionText;
		this.isTagging=isTagging;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission()) {
				progress.setMessage("Posting....Please wait....");
				progress.setCancelable(true);
				progress.show();
				if(!isTagging)
				{
					fbPosting.performPostToWall(captionText,isTagging,null);
				}
				else
				{
					postingType = PostingType.POSTONMYWALL_WITHOUTIMAGE_MULTI;
					friendPickerApplication.setSelectedUsers(null);
	                Intent intent = new Intent(this, PickFriendsActivity.class);
	                PickFriendsActivity.populateParameters(intent, null, true, true);
	                startActivityForResult(intent, 100);
				}
				
				//reseting value
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	
	/**
	 * Reports SUCCESS without a toast, unlike the image variant.
	 */
	public void onPostToMyWallWithOutImageResponse(Response mResponse) {
		this.facebookAction=FacebookAction.NONE;
		if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
		onPostToWallListener(PostingResponse.SUCCESS); 
	}

//POST TO MY WALL WITH OUT IMAGE COMPLETE
	
//POST TO MY FRIENDS WALL WITHOUT IMG
	
	public void postToFriendsWallWithOutImage(String message,String freindsId)
	{
		// With a friend id the post goes straight to that wall. With a null id the picker opens
		// with false as its third argument, where the multi-tag posts pass true, and posting type
		// SINGLE.
		FacebookPostToFriendsWallWithoutImage fbPosting;
		fbPosting = new FacebookPostToFriendsWallWithoutImage(this,session);
		this.facebookAction=FacebookAction.POSTTOFRIENDSWALLWITHOUTIMAGE;
		this.captionText=message;
		this.friendsIdForSharing=freindsId;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission()) {
				progress.setMessage("Posting....Please wait....");
				progress.setCancelable(true);
				progress.show();
				if(freindsId!=null)
				{
					fbPosting.performPostToWall(captionText,freindsId);
				}
				else
				{
					postingType = PostingType.POSTONFRIENDWALL_WITHOUTIMAGE_SINGLE;
					friendPickerApplication.setSelectedUsers(null);
	                Intent intent = new Intent(this, PickFriendsActivity.class);
	                PickFriendsActivity.populateParameters(intent, null, false, true);
	                startActivityForResult(intent, 100);
				}
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	
	/**
	 * Forwards whatever status the helper reported, and shows the toast only for SUCCESS.
	 */
	public void onPostToFriendsWallWithOutImageResponse(Bundle mResponse,PostingResponse postingResponse) {
		this.facebookAction=FacebookAction.NONE;
		if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
		onPostToWallListener(postingResponse);
		if(postingResponse==PostingResponse.SUCCESS)
			Toast.makeText(FacebookFragmentActivity.this,"Posted Successfully",Toast.LENGTH_LONG).show();
	}

	
//POST TO MY FRIENDS WALL WITHOUT IMG COMPLETE
	
//SHARE LINK ON WALL
	
	public void shareLinkOnWall(String mLink,String caption) {
		// Link and caption are saved first so a replay after login or permission uses the same
		// values.
		this.link=mLink;
		this.captionText=caption;
		FacebookShareLinkOnWall fbShareLink;
		fbShareLink = new FacebookShareLinkOnWall(this,session);
		this.facebookAction=FacebookAction.SHARELINK;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission()) {
				progress.setMessage("Sharing....Please wait....");
				progress.setCancelable(true);
				progress.show();
				fbShareLink.performShareLinkOnWall(mLink,caption);
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	
	/**
	 * Reports SUCCESS without checking mResponse.
	 */
	public void onShareLinkOnWallResponse(Response mResponse) {
		this.facebookAction=FacebookAction.NONE;
		if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
		onPostToWallListener(PostingResponse.SUCCESS);
	}
//SHARE LINK ON WALL COMPLETE
	
	
	private void autoPublish() {
		// Publishes the subclass's icon URL and description when the permission is present;
		// otherwise it asks for the permission and lets updateUI retry.
		FacebookAutoPublish fbAutoPublish;
		fbAutoPublish = new FacebookAutoPublish(this,session);
		if(hasPublishPermission()) {
        	fbAutoPublish.performAutoPublish(getIconUrl(),getApplicationDescription());
		}
		else
		{
			performPublish();
		}
	}
	
	/**
	 * Stores the auto-publish flag so later launches skip autoPublish.
	 */
	public void onAutoPublishResponse(Response mResponse) {
		 mySharedPreferences.saveAutoPublish();
	}
	
//Request Dialog with friend ids
	
	public void sendRequestDialogWithFriendIds() {
		
		// The progress dialog is passed to the dialog helper and shown as not cancelable. The
		// helper is expected to close it, and onPerformDialogRequestingResponse also does.
		fbDialog = new FacebookRequestDialog(this,session,progress);
		this.facebookAction=FacebookAction.SENDREQUESTWITHFRIENDIDS;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission()) {
				
				progress.setMessage("Just a second");
				progress.setCancelable(false);
				progress.show();
				
				// With no stored device-friend ids the friend list is fetched first, and
				// onGetFriendListResponse opens the dialog afterwards. Otherwise the stored ids
				// are used at once.
				if(mySharedPreferences.getDeviceFriendsId()==null)
				{
					fbDialog.getFriendList();
				}
				else
				{
					fbDialog.performDialogRequesting(mySharedPreferences.getSendRequestFriends(),mySharedPreferences.getDeviceFriendsId(),true);
				}
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
		
	}
	
	/**
	 * Stores both id lists before opening the dialog, so the dialog reads device friends from the
	 * values just saved.
	 */
	public void onGetFriendListResponse(String friendids,String freindsIdWhoAreOnDevice) {
			
			mySharedPreferences.saveAllFriendsId(friendids);
			mySharedPreferences.saveDeviceFriendsId(freindsIdWhoAreOnDevice);
			this.facebookAction=FacebookAction.NONE;
			fbDialog.performDialogRequesting(mySharedPreferences.getSendRequestFriends(),mySharedPreferences.getDeviceFriendsId(),true);
	}
	
//	Request Dialog without friend ids
	
	public void sendRequestDialogWithoutFriendIds() {
		// Opens the request dialog with no preset recipients; the false flag means
		// onPerformDialogRequestingResponse saves no ids.
		fbDialog = new FacebookRequestDialog(this,session,progress);
		this.facebookAction=FacebookAction.SENDREQUESTWITHOUTFRIENDIDS;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission()) {
				fbDialog.performDialogRequesting(null,null,false);
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	
	/**
	 * Saves the returned ids only when the dialog was opened with friend ids and ids are non-null,
	 * then closes the progress dialog and notifies the listener.
	 */
	public void onPerformDialogRequestingResponse(boolean isFreindIdsSet,String ids,InviteDialogResponse responseStatus) {
		if(isFreindIdsSet)
		{
			if(ids!=null)
			{
				mySharedPreferences.saveSendRequestFriends(ids);
			}
		}
		
		if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
		
		onInviteDialogListener(responseStatus);
	}
	
	public void autoInvite(AutoInviteType mAutoInviteType,String friendId,String message)
	{
		// Arguments are saved for replay. The invite itself runs on a worker thread because it has
		// to wait for friend data.
		this.autoInviteType=mAutoInviteType;
		this.friendId=friendId;
		this.message=message;
		this.facebookAction=FacebookAction.AUTOINVITE;
		autoInviting = new AutoInviting(this,session);
		if(isSessionOpenRestrict())
		{
			// The friends are loaded here when nothing has loaded them yet.
			if(friendsData==null)
			{
				// Passes false so no second login click is triggered; the session has already been
				// checked above.
				getFriends(false);
			}
			// The worker polls the volatile friendsData until it exists and reports completion,
			// then sends the invite from that thread.
			new Thread(new Runnable() {

	            @Override
	            public void run() {
	                // wait until the friends data has been fetched completely
	                while(friendsData==null || !friendsData.isGetFriendDataComplete);
	    			autoInviting.autoInvite(mAutoInviteType,friendId, message);
	            }
	        }).start();
			this.facebookAction=FacebookAction.NONE;
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	
	/**
	 * All this does is create FriendsData with the session, and only when the read permission is
	 * present; the action is cleared only in that case. isDataSendToUser decides whether a missing
	 * session triggers a login click. A replay passes true.
	 */
	public void getFriends(boolean isDataSendToUser)
	{
		Log.i("check", "getFriends ");
		this.facebookAction=FacebookAction.GETFRIENDS;
		if(isSessionOpenRestrict())
		{
			if(hasReadPermissions()) {
				this.friendsData = new FriendsData(this,session);
				this.facebookAction=FacebookAction.NONE;
			}
		}
		else
		{
			if(isDataSendToUser)
			loginButton.testLoginClick();
		}
	}
	
	/**
	 * Returns the URL table from FacebookAlbumPhotos synchronously when both the session and read
	 * permission are present.
	 */
	public String[][] getUserAlbumPhotosUrl(AlbumPhotosImageSize mAlbumPhotosImageSize)
	{
		this.albumPhotosImageSize=mAlbumPhotosImageSize;
		this.facebookAction=FacebookAction.USER_ALBUM_PHOTOS;
		String[][] photosUrl=null;
		this.facebookMyAlbumPhotos = new FacebookAlbumPhotos(this,session);
		if(isSessionOpenRestrict())
		{
			if(hasReadPermissions()) {
				photosUrl = this.facebookMyAlbumPhotos.getImageUrl(mAlbumPhotosImageSize);
				this.facebookAction=FacebookAction.NONE;
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
		// Logged out or without read permission nothing is read: null comes back, and the action
		// stays for updateUI.
		return photosUrl;
	}
	
	/**
	 * Same as getUserAlbumPhotosUrl, for the given friend's albums; the friend id is saved for
	 * replay.
	 */
	public String[][] getFriendAlbumPhotosUrl(AlbumPhotosImageSize mAlbumPhotosImageSize,String freindsId)
	{
		this.albumPhotosImageSize=mAlbumPhotosImageSize;
		this.friendId=freindsId;
		this.facebookAction=FacebookAction.FRIENDS_ALBUM_PHOTOS;
		String[][] photosUrl=null;
		this.facebookMyAlbumPhotos = new FacebookAlbumPhotos(this,session);
		if(isSessionOpenRestrict())
		{
			if(hasReadPermissions()) {
				photosUrl = this.facebookMyAlbumPhotos.getImageUrl(mAlbumPhotosImageSize,freindsId);
				this.facebookAction=FacebookAction.NONE;
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
		// As in getUserAlbumPhotosUrl.
		return photosUrl;
	}
	
	/**
	 * Empty default; subclasses override these listeners to receive the results.
	 */
	@Override
	public void getAlbumPhotosListener(ArrayList<String> image_urls,String mFriendId) {
		
	}

	@Override
	public void getMyCompleteFriendsDataListener(FriendsData mMyFriendsData) {
		Log.i("check", "getMyCompleteFriendsDataListener parent");
	}
	
	public FriendsData getFriendsDataObject()
	{
		return this.friendsData;
	}

	@Override
	public void onPostToWallListener(PostingResponse postingResponse) {
		Log.i("check", "onPostToWallListener parent");
	}



	@Override
	public void onInviteDialogListener(InviteDialogResponse responseStatus) {
		Log.i("check", "onInviteDialogListener parent");
	}



	@Override
	public void onAutoInviteListener(AutoInviteType autoInviteType,
			String freindsId, boolean flag) {
		Log.i("check", "onAutoInviteListener parent");
	}
	
	@Override
	public void onProcessFriendsProfilePictureListener() {
		
	}
	
	
	/**
	 * Blocks the calling thread until a me/friends request finishes on a worker thread, then
	 * returns the inner JSON of the graph object, or null when there is no response or graph
	 * object. GETFRIENDS is recorded, but nothing here clears it.
	 */
	public JSONObject getFriendResponseQAF()
	{
		isReturnOperationCompleted=false;
		res=null;
		this.facebookAction=FacebookAction.GETFRIENDS;
		if(hasReadPermissions()) {
			new Thread(new Runnable() {

	            @Override
	            public void run() {

	            	Request request = new Request(FacebookFragmentActivity.this.session, //Session object
							 "me/friends");

					// res is written before the volatile flag, so the waiting thread sees the
					// response once it reads the flag as true.
					res = request.executeAndWait();
					isReturnOperationCompleted=true;
	            }
	        }).start();
		}
		else
		{
			// Nothing is read until the permission is granted: null comes back.
			performRead();
			isReturnOperationCompleted=true;
		}
		while(!isReturnOperationCompleted);
		// Reset so the next call starts waiting from false.
		isReturnOperationCompleted=false;
		GraphObject go = res != null ? res.getGraphObject() : null;
		return go != null ? go.getInnerJSONObject() : null;
	}
	
	public void initializeFacebook()
	{
		// Defaults the auto-invite-for-developer flag to true.
		this.initializeFacebook(true);
	}
	
	public void initializeFacebook(boolean isAutoInviteForDev)
	{
		// Must run after the layout containing login_button is set and before onStart. The button
		// gets the read permissions, so the first login asks for them.
		this.isAutoInviteForDeveloper=isAutoInviteForDev;
		this.loginButton = (LoginButton) findViewById(R.id.login_button);
		this.loginButton.setReadPermissions(MyConstants.READ_PERMISSIONS);
        customDialog = new CustomDialogs(this,isShowingCustomDialog());
	}
	
	/**
	 * AutoInvite ignores the flag; the other two cases store it.
	 */
	public void switchMyPreference(PreferenceNameType mPreferenceNameType,boolean flag)
	{
		switch(mPreferenceNameType)
		{
		case AutoInvite:
			this.mySharedPreferences.setAutoInvite();
			break;
		case IsAutoPostingAPICalled:
			this.mySharedPreferences.setIsAutoPostingAPICalled(flag);
			break;
		case IsAutoPostingServiceRunning:
			this.mySharedPreferences.setIsAutoPostingServiceRunning(flag);
			break;
		}
	}
	
	public void getPhotoFeeds(Integer limit,Integer until)
	{
		this.limit=limit;
		this.until = until;
		// Uses the publish check like the posting operations; limit and until are saved for
		// replay.
		this.photoFeeds = new PhotoFeeds(this, this.session);
		this.facebookAction=FacebookAction.PHOTOFEEDS;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission())
			{
				this.photoFeeds.generatePhotoFeeds(limit,until);
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	

	@Override
	public void onPhotoFeedListener(JSONObject feedResponse) {
		// Default listener only logs the feed; subclasses override it.
		Log.i("check", "getPhotoFeedResponse  : "+feedResponse);
	}
	
	public void makeLike(String postId)
	{
		this.postId=postId;
		// Like, unlike and getLikes share one pattern: save the post id, build a new HandleLikes,
		// and require the publish permission.
		this.handleLikes = new HandleLikes(this, this.session);
		this.facebookAction=FacebookAction.LIKE;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission())
			{
				this.handleLikes.makeLike(postId);
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}

	

	@Override
	public void onLikeListener(String postId) {
		
	}
	
	public void makeUnlike(String postId)
	{
		this.postId=postId;
		this.handleLikes = new HandleLikes(this, this.session);
		this.facebookAction=FacebookAction.UNLIKE;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission())
			{
				this.handleLikes.makeUnlike(postId);
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}

	

	@Override
	public void onUnlikeListener(String postId) {
		
	}

	public void getLikes(String postId, String __after_id)
	{
		this.postId=postId;
		// The paging value is saved too, so a replay asks for the same page.
		this.__after_id=__after_id;
		this.handleLikes = new HandleLikes(this, this.session);
		this.facebookAction=FacebookAction.GETLIKES;
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission())
			{
				this.handleLikes.getLikes(postId,__after_id);
				this.facebookAction=FacebookAction.NONE;
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
	}
	

	@Override
	public void onGetLikeListener(JSONObject response, String postId) {
		
	}
	
	/**
	 * Each case calls the public operation again with its saved arguments. That call records the
	 * action anew and clears it only if it dispatches, so the action stays pending while login or
	 * permission is still missing. NONE and unlisted values do nothing.
	 */
	private void switchThroughFacebookAction(FacebookAction fbAction)
	{
		
		switch(fbAction)
		{
		case AUTOINVITE:
			autoInvite(autoInviteType,friendId,message);
			break;
		case POSTTOMYWALLWITHIMAGE:
			postToMyWallWithImage(imageUri, captionText, isTagging);
			break;
		case POSTTOMYWALLWITHOUTIMAGE:
			postToMyWallWithOutImage(captionText,isTagging);
			break;
		case SENDREQUESTWITHFRIENDIDS:
			sendRequestDialogWithFriendIds();
			break;
		case SENDREQUESTWITHOUTFRIENDIDS:
			sendRequestDialogWithoutFriendIds();
			break;
		case SHARELINK:
			shareLinkOnWall(link,captionText);
			break;
		case OPENGRAPH:
			performOpenGraphAction();
			break;
		case GETFRIENDS:
			getFriends(true);
			break;
		case POSTTOFRIENDSWALLWITHOUTIMAGE:
			postToFriendsWallWithOutImage(captionText,friendsIdForSharing);
			break;
		case USER_ALBUM_PHOTOS:
			getUserAlbumPhotosUrl(albumPhotosImageSize);
			break;
		case FRIENDS_ALBUM_PHOTOS:
			getFriendAlbumPhotosUrl(albumPhotosImageSize,friendId);
			break;
		case PHOTOFEEDS:
			getPhotoFeeds(limit,until);
			break;
		case LIKE:
			makeLike(postId);
			break;
		case UNLIKE:
			makeUnlike(postId);
			break;
		case GETLIKES:
			getLikes(postId,__after_id);
			break;
		}
		
	}
	
	private void processSelectedFriends()
	{
		// Builds a comma-joined id list from the picker's selection, keeping at most the first 50
		// in iteration order; for 60 selected users only 50 ids are joined. A null or empty
		// selection gives "".
		String ids = "";
        Collection<GraphUser> collection = this.friendPickerApplication.getSelectedUsers();
        if (collection != null && collection.size() > 0)
        {
        	ArrayList<String> idCollection = new ArrayList<String>();
        	for (GraphUser user : collection)
            {
        		idCollection.add(user.getId());
            }
        	if(idCollection.size()>50)
        	{
        		idCollection = new ArrayList<String>(idCollection.subList(0, 50));
        	}
        	ids = TextUtils.join(",", idCollection);
        }
        switchThroughRequestCode(this.postingType,ids);
        // Reset after use so a later picker result cannot repeat this post.
        this.postingType=PostingType.NONE;
	}
	
	private void switchThroughRequestCode(PostingType postingType,String friendsId)
	{
		// Each case calls a new helper with the saved caption, image or tagging values and the
		// picked ids. NONE does nothing.
		switch(postingType)
		{
		case POSTONMYWALL_WITHIMAGE_MULTI:
			FacebookPostToMyWallWithImage postToMyWallWithImage  = new FacebookPostToMyWallWithImage(this,session);
			postToMyWallWithImage.performPostToWall(imageUri,captionText,isTagging,friendsId);
			break;
		case POSTONMYWALL_WITHOUTIMAGE_MULTI:
			FacebookPostToMyWallWithoutImage postToMyWallWithoutImage = new FacebookPostToMyWallWithoutImage(this,session);
			postToMyWallWithoutImage.performPostToWall(captionText,isTagging,friendsId);
			break;
		case POSTONFRIENDWALL_WITHOUTIMAGE_SINGLE:
			FacebookPostToFriendsWallWithoutImage postToFriendsWallWithoutImage = new FacebookPostToFriendsWallWithoutImage(this,session);
			postToFriendsWallWithoutImage.performPostToWall(captionText,friendsId);
			break;
		}
	}
	
	public void performOpenGraphAction() {
		// Builds a POST to the listens action with a fixed song object and scrape set to "true".
		// The callback only closes the progress dialog, and the request runs only once the session
		// and publish checks pass.
		Bundle params = new Bundle();
		params.putString("scrape", "true");
		params.putString("song", "http://samples.ogp.me/458630127550051");
		Request request = new Request(session, "me/internetradioapp:listens",params,HttpMethod.POST,
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if (progress != null && progress.isShowing())
                        {
                            progress.dismiss();
                        }
                    }
                });
		if(isSessionOpenRestrict())
		{
			if(hasPublishPermission())
			{
				progress.setMessage("Posting....Please wait....");
				progress.setCancelable(true);
				progress.show();
		        request.executeAsync();
			}
			else
			{
				performPublish();
			}
		}
		else
		{
			loginButton.testLoginClick();
		}
    }
	
	/**
	 * The four profile picture callbacks are empty defaults for subclasses to override.
	 */
	@Override
	public void onGetProfilePictureLink(
			ProfilePictureImageSize mProfilePictureImageSize, String fbUserId,
			String imageUrlPath) {
		
	}
	
	@Override
	public void onGetProfilePictureLinkCustom(int width, int height,
			String fbUserId, String imageUrlPath) {
		
	}

	@Override
	public void onGetProfilePictureBitmap(
			ProfilePictureImageSize mProfilePictureImageSize, String fbUserId,
			Bitmap pictureBitmap) {
		
	}
	@Override
	public void onGetProfilePictureBitmapCustom(int widht, int height, String fbUserId,
			Bitmap pictureBitmap) {
		
	}
}
