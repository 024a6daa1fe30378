/*
 * Holds the small and big image URLs for one photo's JSON object. The constructor reads "picture"
 * into slot 0 and "source" into slot 1, and getImageUrl maps Small and Big to those slots.
 */
package com.facebook.library.fetchphotos;

import com.facebook.Session;
import com.facebook.library.enums.AlbumPhotosImageSize;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Photos
{
  String[] url;
  FacebookFragmentActivity context;
  JSONObject photo;
  Session session;
  AlbumPhotosImageSize albumPhotosImageSize;
  
  public Photos(JSONObject photo, FacebookFragmentActivity context, Session session)
  {
    this.photo = photo;
    this.context = context;
    this.session = session;
    // One slot per AlbumPhotosImageSize constant; only slots 0 and 1 are filled.
    url = new String[AlbumPhotosImageSize.values().length];
    loadImageURL();
  }
  
  public String getImageUrl(AlbumPhotosImageSize imagesize)
  {
    String imageUrl = null; 
    switch(imagesize)
    {
      case Small:
        imageUrl = url[0];
        break;
      case Big:
        imageUrl = url[1];
        break;
    }
    return imageUrl;
  }
  
  private void loadImageURL()
  {
    try
    {
      // If "picture" is missing, the exception also skips "source", so both URLs stay null.
      url[0] = photo.getString("picture");
      url[1] = photo.getString("source");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
