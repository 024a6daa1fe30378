package com.facebook.library.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.library.enums.ProfilePictureImageSize;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the API for the information of the user
 *
 */
public class UserInformation extends User
{
  /**
   * constructor method. Use it in the same way as the constructor
   * of User class
   * 
   * @param graphuser The user object of GraphUser type which has information of the user
   * @param context The current context
   * @param session The session of the user
   */
  public UserInformation(GraphUser graphuser, FacebookFragmentActivity context, Session session)
  {
    super(graphuser, context, session);
  }

  /**
   * Method to retrieve the user profile picture in the form of
   * a bitmap with a pre defined image size. The result is delivered
   * to the context's onGetProfilePictureBitmap callback.
   * 
   * @param profilePictureImageSize The pre defined size of the image that is to be returned.
   */
  public void getUserProfilePictureBitmap(final ProfilePictureImageSize profilePictureImageSize)
  {
    // Every request starts a new thread, so the context callback runs on that background thread
    // rather than the caller's.
    new Thread(new Runnable()
    {
      public void run()
      {
        // Both the URL and getUserId() are evaluated inside the thread, at the time it runs.
        processProfilePictureBitmap(profilePictureImageSize,getFieldEntryForImageBitmap(profilePictureImageSize));
      }
    }).start();
  }
  
  /**
   * Method to retrieve the user profile picture in the form of
   * a bitmap with custom width and height. The result is delivered
   * to the context's onGetProfilePictureBitmapCustom callback.
   * 
   * @param width The width of the image that needs to be returned
   * @param height The height of the image that needs to be returned
   */
  public void getUserProfilePictureBitmapCustom(final int width, final int height)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        processProfilePictureBitmapCustom(width, height);
      }
    }).start();
  }

  /**
   * Method to retrieve the user profile picture in the form of
   * link string with pre defined image size. The result is delivered
   * to the context's onGetProfilePictureLink callback.
   * 
   * @param mProfilePictureImageSize The pre defined size of the image that is to be returned.
   */
  public void getUserProfilePictureLink(final ProfilePictureImageSize mProfilePictureImageSize)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        processProfilePictureLink(mProfilePictureImageSize,getFieldEntryForImageURL(mProfilePictureImageSize));
      }
    }).start();
  }
  
  /**
   * Method to retrieve the user profile picture in the form of
   * link string with specified size (width and height). The result is delivered
   * to the context's onGetProfilePictureLinkCustom callback.
   * 
   * @param width The width of the image
   * @param height The height of the image
   */
  public void getUserProfilePictureLinkCustom(final int width, final int height)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        // Builds the Graph fields expression; width 200 and height 100 give
        // "picture.width(200).height(100)".
        String customPreference = "picture.width("+width+").height("+height+")";
        processProfilePictureLinkCustom(width, height, customPreference);
      }
    }).start();
  }
  
  /**
   * returns the preference string that specifies the image size 
   * that must be retrieved from Facebook
   * internal call.
   * 
   * @param profilePictureImageSize size of the image
   * @return The preference string.
   */
  private String getFieldEntryForImageURL(final ProfilePictureImageSize profilePictureImageSize) 
  {
    String str="";
    // Any size without a case here leaves the string empty, so the request is sent with an empty
    // fields value.
    switch(profilePictureImageSize)
    {
      case Small:         str = "picture.type(small)"; break;
      case Normal:        str = "picture.type(normal)";break;
      case Large:         str = "picture.type(large)"; break;
      case Square:        str = "picture.type(square)"; break;
      default:            break;
    }
    return str;
  }
  
  /**
   * Builds the picture URL for the given size, used by getUserProfilePictureBitmap
   * internal call.
   * 
   * @param profilePictureImageSize size of the image
   * @return The picture URL.
   */
  private String getFieldEntryForImageBitmap(final ProfilePictureImageSize profilePictureImageSize)
  {
    // Square produces ".../{id}/picture?type=square". An unmatched size leaves the URL ending in
    // "type=". The id is null while the session check fails.
    String url = "http://graph.facebook.com/"+getUserId()+"/picture?type=";
    switch(profilePictureImageSize)
    {
      case Small:         url += "small";break;
      case Normal:        url += "normal";break;
      case Large:         url += "large";break;
      case Square:        url += "square";break;
      default:            break;
    }
    return url;
  }
  
  /**
   * A background task called by getUserProfilePictureLink method 
   * for retrieving the image link. Do not call this method in any case.
   * Use of "Request" call by HTTP Get method
   * 
   * @param mProfilePictureImageSize Image size
   * @param customPreference The fields preference string
   */
  private void processProfilePictureLink(final ProfilePictureImageSize mProfilePictureImageSize, String customPreference)
  {
    String url=null;
    Bundle params = new Bundle();
    params.putString("fields",customPreference);   	  
    // Requests the "me" node with the given fields through the stored session. executeAndWait
    // blocks, which is why callers run this off the calling thread.
    Request req= new Request(session, "me", params, HttpMethod.GET);      	  
    Response res= Request.executeAndWait(req);
    GraphObject graphObject = res.getGraphObject();
    JSONObject jsobject= graphObject != null ? graphObject.getInnerJSONObject() : new JSONObject();
    try {
      // The link is nested as picture.data.url. A missing level, or a failed request with no graph
      // object, raises JSONException and leaves url null.
      url = jsobject.getJSONObject("picture").getJSONObject("data").getString("url");
      Log.i("check", "Profile URL : "+url);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The callback fires even when parsing fails, with url null, and its second argument is always
    // null here.
    context.onGetProfilePictureLink(mProfilePictureImageSize , null, url);
  }

  /**
   * A background task called by getUserProfilePictureLinkCustom method 
   * for retrieving the image link. Do not call this method in any case.
   * Use of "Request" call by HTTP Get method
   * 
   * @param width The width of the image
   * @param height The height of the image
   * @param customPreference The fields preference string
   */
  private void processProfilePictureLinkCustom(final int width, final int height, String customPreference)
  {
    String url=null;
    Bundle params = new Bundle();
    params.putString("fields",customPreference);   	  
    Request req= new Request(session, "me", params, HttpMethod.GET);      	  
    Response res= Request.executeAndWait(req);
    GraphObject graphObject = res.getGraphObject();
    JSONObject jsobject= graphObject != null ? graphObject.getInnerJSONObject() : new JSONObject();
    try {
      url = jsobject.getJSONObject("picture").getJSONObject("data").getString("url");
      Log.i("check", "Profile URL : "+url);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    context.onGetProfilePictureLinkCustom(width, height, null, url);
  }

  /**
   * A background task called by getUserProfilePictureBitmap method 
   * for retrieving image bit map. Do not call this method in any case
   * 
   * @param mProfilePictureImageSize Image size
   * @param url The picture URL
   */
  private void processProfilePictureBitmap(final ProfilePictureImageSize mProfilePictureImageSize, String url) 
  {
    Bitmap profilePicture=null;
    // The download is skipped while the session check fails, so the callback then receives a null
    // bitmap.
    if(context.isSessionOpenRestrict())
    {
      try 
      {
        URL img_value = new URL(url);
        // decodeStream yields null for data it cannot decode, and that null is passed to the
        // callback unchanged.
        InputStream content = img_value.openConnection().getInputStream();
        profilePicture = BitmapFactory.decodeStream(content);
        content.close();
      } 
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
      }
    }
    // Always invoked once per request, whether the download succeeded, failed or was skipped.
    context.onGetProfilePictureBitmap(mProfilePictureImageSize , null, profilePicture);
  }
  
  /**
   * A background task called by getUserProfilePictureBitmapCustom method 
   * for retrieving image bit map. Do not call this method in any case
   * 
   * @param width The width of the image
   * @param height The height of the image
   */
  private void processProfilePictureBitmapCustom(final int width, final int height) 
  {
    Bitmap profilePicture=null;
    // The URL is built before the session check. When the check fails it contains "null" as the
    // id, but it is never opened. Width 200 and height 100 give "...picture?width=200&height=100".
    String url = "http://graph.facebook.com/"+getUserId()+"/picture?width="+width+"&height="+height;
    if(context.isSessionOpenRestrict())
    {
      try 
      {
        URL img_value = new URL(url);
        InputStream content = img_value.openConnection().getInputStream();
        profilePicture = BitmapFactory.decodeStream(content);
        content.close();
      } 
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
      }
    }
    context.onGetProfilePictureBitmapCustom(width, height, null, profilePicture);
  }
}
