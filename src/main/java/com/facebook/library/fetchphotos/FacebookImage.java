/*
 * Lets the user pick a photo from their Facebook albums and returns that photo's full-size source
 * URL to the calling activity. Once a session with read permission exists, FetchAlbumNames loads
 * the albums in the background and fills the album grid. Tapping an album starts FetchAlbumPhotos,
 * which fills the photo grid and then hides the album grid; tapping a photo finishes with
 * RESULT_OK. Both tasks write thumbnail URLs into the shared hashmap and raise albumLength or
 * photoLength, which the adapters use as their counts, so each grid refresh shows what has been
 * read so far. Having no connection or no albums finishes with RESULT_CANCELED and a null
 * "fbimage" extra.
 */
package com.facebook.library.fetchphotos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.android.R;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.library.view.RemoteImageView;
import com.facebook.model.GraphObject;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook Integration 
 */

public class FacebookImage extends FacebookFragmentActivity {
  /**
   * Thumbnail URLs keyed by IMAGE_KEY or PHOTO_KEY plus the grid position, e.g. "imagekey0" for
   * the first listed album's cover. The tasks write to it on their background threads while
   * getView reads it on the UI thread.
   */
  ConcurrentHashMap<String, String> hashmap;
  private FbAlbumAdapter fbAlbumadapter;
  private FbPhotosAdapter fbPhotoAdapter;
  private FetchAlbumNames fetchAlbunNames;
  private FetchAlbumPhotos fecthAlbumPhotos;
  /**
   * Indexed by listed-album position, not by the album's index in the Graph response, so that it
   * matches album grid positions; the same holds for album_ids and album_photos.
   */
  String[] album_names_array;
  /**
   * Full-size "source" URLs of the opened album's photos, indexed by photo grid position;
   * FbGridListener returns one of them.
   */
  String[] large_source;
  String[] album_ids;
  final String IMAGE_KEY = "imagekey";
  final String PHOTO_KEY = "photokey";
  /**
   * Counts the adapters report. Each one rises by one per item on a background thread, and being
   * volatile the UI thread reads the latest value when a grid refreshes.
   */
  volatile int albumLength;
  volatile int photoLength;
  private JSONArray[] album_photos;
  RemoteImageView remoteImageView;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.facebook);
    initializeFacebook(false);
    hashmap = new ConcurrentHashMap<String, String>();
    if (isInternetConnected() == false) {
      Toast.makeText(FacebookImage.this, "No Internet Connection!!!",
          Toast.LENGTH_SHORT).show();
      Intent returnIntent = new Intent();
      returnIntent.putExtra("fbimage", (Bitmap) null);
      setResult(RESULT_CANCELED, returnIntent);
      finish();
    }
  }

  public void onStart() {
    super.onStart();
    // The albums are fetched once: coming back to the foreground keeps them.
    if(fetchAlbunNames != null) {
      return;
    }
    // onLoginResponse holds this same branch for when a login response arrives.
    if(isSessionOpen()) {
      if(hasReadPermissions()) {
        fetchAlbunNames = new FetchAlbumNames();
        fetchAlbunNames.execute();
        // The adapter is attached right after the task starts. Because its count is albumLength,
        // the grid stays empty until the task publishes a refresh or finishes.
        setAlbumGridView();
      }
      else {
        performRead();
      }
    }
    else {
      onLogin();
    }
 
  }

  public void onResume() {
    super.onResume();
  }

  /**
   * Ends the activity with the same cancelled result and null "fbimage" extra as the other failure
   * paths.
   */
  void temporaryError() {
    Toast.makeText(FacebookImage.this,
        "Some Temporary Problem Occured!!!", Toast.LENGTH_SHORT).show();
    Intent returnIntent = new Intent();
    returnIntent.putExtra("fbimage", (Bitmap) null);
    setResult(RESULT_CANCELED, returnIntent);
    finish();
  }

  /**
   * Counts as offline when there is no active network or it is not connected.
   */
  boolean isInternetConnected() {
    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

    if (activeNetwork != null && activeNetwork.isConnected()) {
      return true;
    }
    return false;
  }

  /**
   * notifyAlbum depends on fbAlbumadapter having been set here first.
   */
  private void setAlbumGridView() {
    GridView albumGrid = (GridView) findViewById(R.id.album_grid);
    fbAlbumadapter = new FbAlbumAdapter(this);
    albumGrid.setAdapter(fbAlbumadapter);
    albumGrid.setOnItemClickListener(new MyListListener());
    albumGrid.setVisibility(View.VISIBLE);

  }

  private void notifyAlbum() {
    fbAlbumadapter.notifyDataSetChanged();

  }

  private void notifyGridPhoto() {
    fbPhotoAdapter.notifyDataSetChanged();
  }

  /**
   * Called from the FetchAlbumPhotos constructor, so every album tap replaces the photo adapter;
   * notifyGridPhoto needs this to have run.
   */
  private void setphotoGridView() {
    GridView fb_img_grid = (GridView) findViewById(R.id.image_grid);
    fbPhotoAdapter = new FbPhotosAdapter(this);
    fb_img_grid.setAdapter(fbPhotoAdapter);
    fb_img_grid.setOnItemClickListener(new FbGridListener());
    fb_img_grid.setVisibility(View.VISIBLE);
  }

  private class MyListListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      // A photo task still running for another album is cancelled, so it stops filling the grid.
      if (fecthAlbumPhotos != null) {
        fecthAlbumPhotos.cancel(true);
      }
      // The photo list for the tapped album was already stored by FetchAlbumNames at the same
      // position, so no new album request is made.
      fecthAlbumPhotos = new FetchAlbumPhotos(album_photos[position]);
      fecthAlbumPhotos.execute();
      // If the album task already finished this has no effect; otherwise its onPostExecute,
      // including the no-albums exit, is skipped.
      fetchAlbunNames.cancel(true);

    }

  }

  private class FbGridListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
        long id) {
      // Cancelling the photo task means its onPostExecute will not run after the activity
      // finishes.
      fecthAlbumPhotos.cancel(true);
      Intent returnIntent = new Intent();
      Log.i("check","Fetch photos : " + large_source[position]);
      
      // The URL goes back as a String under "bitmap", whereas the cancelled paths use the key
      // "fbimage".
      returnIntent.putExtra("bitmap", large_source[position]);
      setResult(RESULT_OK, returnIntent);
      finish();
    }
  }

  /**
   * Album grid adapter: its count is albumLength, and each cell shows the cover URL and album name
   * stored at that position.
   */
  private class FbAlbumAdapter extends BaseAdapter {

    public FbAlbumAdapter(Context ctx) {

    }

    @Override
    public int getCount() {
      return FacebookImage.this.albumLength;
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View myView = convertView;

      if (convertView == null) {

        LayoutInflater li = getLayoutInflater();
        myView = li.inflate(R.layout.albumgrid, null);
      }

      RelativeLayout relativeImageView = (RelativeLayout) myView
          .findViewById(R.id.relativeImageView);
      // A new RemoteImageView is built on every call and replaces whatever the reused cell held,
      // so a recycled cell never keeps another position's image.
      remoteImageView = new RemoteImageView(FacebookImage.this, null, null, null, false);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      remoteImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      remoteImageView.setLayoutParams(lp);
      // For example, the third cell reads the key "imagekey2".
      remoteImageView.setImageUrl(hashmap.get(IMAGE_KEY + position));
      remoteImageView.loadImage();
      relativeImageView.removeAllViews();
      relativeImageView.addView(remoteImageView);
      TextView textView = (TextView) myView.findViewById(R.id.grid_text);
      textView.setText(album_names_array[position]);

      return myView;
    }
  }

  private class FbPhotosAdapter extends BaseAdapter {

    public FbPhotosAdapter(Context ctx) {
    }

    @Override
    public int getCount() {
      return FacebookImage.this.photoLength;
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View myView = convertView;

      if (convertView == null) {

        LayoutInflater li = getLayoutInflater();
        myView = li.inflate(R.layout.grid_item, null);
      }

      RelativeLayout relativeImageView = (RelativeLayout) myView
          .findViewById(R.id.relativeImageView);
      remoteImageView = new RemoteImageView(FacebookImage.this, null, null, null, false);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      remoteImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      remoteImageView.setLayoutParams(lp);
      // A photo cell loads an image only once its key is in the map; a missing key leaves the cell
      // blank.
      remoteImageView.setImageUrl(hashmap.get(PHOTO_KEY + position));
      if (hashmap.get(PHOTO_KEY + position) != null)
        remoteImageView.loadImage();
      relativeImageView.removeAllViews();
      relativeImageView.addView(remoteImageView);

      return myView;
    }

  }

  /**
   * Album task: one Graph request for me/albums, then one request per album for its photos, all on
   * a background thread while a progress dialog shows on the UI thread.
   */
  private class FetchAlbumNames extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = ProgressDialog.show(FacebookImage.this, "", "Please Wait...");
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {

        Request req_for_photos = new Request(session, "me/albums");
        com.facebook.Response resp_album = req_for_photos.executeAndWait();
        
        // If the me/albums request fails, this graph object is null and the next line throws.
        // albumLength then stays 0, which onPostExecute turns into the no-albums exit.
        GraphObject goObject = resp_album.getGraphObject();
        JSONObject jsonObj = goObject.getInnerJSONObject();
        JSONArray albums = jsonObj.getJSONArray("data");
        // The arrays are sized for every returned album, but only the first albumLength slots get
        // filled, because empty or failed albums are skipped.
        album_names_array = new String[albums.length()];
        album_ids = new String[albums.length()];
        album_photos = new JSONArray[albums.length()];
        // k counts listed albums, while i walks the response.
        int k = 0;
        boolean firstmessage = false;
        boolean secondMessage = false;
        for (int i = 0; i < albums.length(); i++) {
          JSONObject album = albums.getJSONObject(i);
          String album_name = album.getString("name");
          String albumid = album.getString("id");

          req_for_photos = new Request(session, albumid + "/photos");
          resp_album = req_for_photos.executeAndWait();
          
          goObject = resp_album.getGraphObject();
          // A failed album request skips that album.
          if (goObject == null) {
            continue;
          }
          jsonObj = goObject.getInnerJSONObject();
          JSONArray photos = jsonObj.getJSONArray("data");

          // Only albums that contain photos are listed; the first photo is the cover
          if (photos.length() > 0) {
            album_names_array[k] = album_name;
            album_ids[k] = albumid;
            album_photos[k] = photos;
            JSONObject photo = photos.getJSONObject(0);
            JSONArray img_array = photo.getJSONArray("images");
            // Takes the third-from-last entry of "images" as the cover (the first when there are
            // fewer). With 8 entries that is index 5. Any exception ends the whole loop but keeps
            // the albums listed so far.
            JSONObject json_small = img_array.getJSONObject(Math.max(0, img_array
                .length() - 3));
            String source_small = json_small.getString("source");
            hashmap.put(IMAGE_KEY + k, source_small);
            // Set only after the name and cover URL are stored, so a refresh never reports a cell
            // whose data is missing.
            albumLength = k + 1;

            k++;
          }
          // With 12 albums, the first message fires at i = 5 (12 / 3 = 4, and i > 4) and the
          // second at i = 9 (i > 8). Each message is sent at most once.
          if ((i > albums.length() / 3) || i > 5) {
            if (!firstmessage) {
              firstmessage = true;
              publishProgress("Just about to complete...", "0");
            }
          }
          if ((i > albums.length() * 2 / 3) || i > 8) {
            if (!secondMessage) {
              secondMessage = true;
              publishProgress("Almost done...", "0");
            }
          }
          // After both messages, every index divisible by 5 publishes an empty pair, which
          // dismisses the dialog and refreshes the grid before the task ends; with 12 albums that
          // happens at i = 10.
          if (i % 5 == 0) {
            if (firstmessage && secondMessage) {
              publishProgress("", "");
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
      super.onProgressUpdate(values);
      Log.i("check", "onProgressUpdate ");
      // A second value of "0" means the first value is a dialog message. Any other value dismisses
      // the dialog and refreshes the album grid.
      if (values[1].equals("0")) {
        Log.i("check", "onProgressUpdate value is zero");
        progressDialog.setMessage(values[0]);
      } else {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        notifyAlbum();
      }
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      notifyAlbum();
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      // Zero listed albums ends the activity as cancelled.
      if (albumLength == 0) {
        Toast.makeText(FacebookImage.this,
            "You dont have photo Album on facebook", Toast.LENGTH_SHORT).show();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("fbimage", (Bitmap) null);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
      }

    }

  }

  /**
   * Photo task: reads the photo URLs already held in the album's JSON without making any network
   * request, and fills the photo grid.
   */
  private class FetchAlbumPhotos extends AsyncTask<Void, String, Void> {
    JSONArray photos;
    ProgressDialog progressDialog;

    /**
     * Runs on the UI thread when an album is tapped. It sizes large_source to the album and
     * attaches a new photo adapter before the task starts. An empty album ends the activity as
     * cancelled.
     */
    public FetchAlbumPhotos(JSONArray ph) {

      this.photos = ph;
      if (photos.length() == 0) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("fbimage", (Bitmap) null);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
      }
      large_source = new String[photos.length()];
      setphotoGridView();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(FacebookImage.this);
      progressDialog.setMessage("Please wait.....");
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
      boolean firstmessage = false;
      boolean secondMessage = false;
      try {
        // The loop checks isCancelled on each pass, so a task cancelled by another album tap or a
        // photo tap stops writing to large_source and the map.
        for (int i = 0; i < photos.length() && !isCancelled(); i++) {

          JSONObject photo = photos.getJSONObject(i);
          large_source[i] = photo.getString("source");
          JSONArray img_array = photo.getJSONArray("images");
          // Second-from-last entry of "images" (the first when there is one). With 8 entries that
          // is index 6.
          JSONObject json_small = img_array.getJSONObject(Math.max(0, img_array.length() - 2));
          String source_small = json_small.getString("source");
          hashmap.put(PHOTO_KEY + i, source_small);
          // Raised only after both large_source[i] and the thumbnail key are set.
          photoLength = i + 1;

          // With 30 photos, the first message fires at i = 6 (i > 5 comes before i > 10) and the
          // second at i = 9 (i > 8 comes before i > 20); refreshes then follow at i = 10, 15, 20
          // and 25.
          if ((i > photos.length() / 3) || i > 5) {

            if (!firstmessage) {
              firstmessage = true;
              publishProgress("Just about to complete...", "0");
            }
          }
          if ((i > photos.length() * 2 / 3) || i > 8) {
            if (!secondMessage) {
              secondMessage = true;
              publishProgress("Almost done...", "0");
            }
          }
          if (i % 5 == 0) {
            if (firstmessage && secondMessage) {
              publishProgress("", "");
            }
          }

        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return null;
    }

    protected void onProgressUpdate(String... values) {
      super.onProgressUpdate(values);
      Log.i("check", "onProgressUpdate : " + values[0]);
      if (values[1].equals("0")) {
        Log.i("check", "onProgressUpdate value is zero");
        progressDialog.setMessage(values[0]);
      } else {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();

        }
        notifyGridPhoto();
      }
    }

    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      notifyGridPhoto();
      // The album grid is hidden only after every photo has been read; setphotoGridView already
      // made the photo grid visible.
      GridView gridView_album = (GridView) findViewById(R.id.album_grid);
      gridView_album.setVisibility(View.GONE);
      GridView gridView_image = (GridView) findViewById(R.id.image_grid);
      gridView_image.setVisibility(View.VISIBLE);
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }

  
  /**
   * Override Method 
   * 
   */
  @Override
  public void onLoginResponse() {
    // Same branch as onStart but without the already-fetched check, so each call with an open
    // session and read permission starts a new album task.
    if(isSessionOpen()) {
      if(hasReadPermissions()) {
        fetchAlbunNames = new FetchAlbumNames();
        fetchAlbunNames.execute();
        setAlbumGridView();
      }
      else {
        performRead();
      }
    }
  }

  /**
   * These remaining overrides give the base class null, false or nothing.
   */
  @Override
  public String getIconUrl() {
    return null;
  }

  @Override
  public String getApplicationDescription() {
    return null;
  }

  @Override
  public boolean isShowingCustomDialog() {
    return false;
  }

  @Override
  public boolean isFirstFBActivity() {
    return false;
  }

  @Override
  public void getUpdateFacebookInformation(boolean isSessionOpen) {
    
  }

}
