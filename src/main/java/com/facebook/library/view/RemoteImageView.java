/*
 * Shows an optional default drawable at once, then replaces it with a bitmap downloaded from
 * imageUrl on a new thread. The result is handed back through post(), so the view changes on its
 * own thread. A failed download or a stream that does not decode shows errorImage if one was
 * given, and otherwise leaves the current image.
 */
package com.facebook.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that downloads its image from a URL off the main thread.
 */
public class RemoteImageView extends ImageView {
	/**
	 * Read once at the start of each loadImage; setImageUrl alone starts no download.
	 */
	private String imageUrl;
	private Drawable errorImage;

	/**
	 * @param defaultImage shown until the image is loaded, may be null
	 * @param errorImage shown when the download fails, may be null
	 * @param autoLoad load the image at once
	 */
	public RemoteImageView(Context context, String imageUrl, Drawable defaultImage, Drawable errorImage, boolean autoLoad) {
		super(context);
		this.imageUrl = imageUrl;
		this.errorImage = errorImage;
		if (defaultImage != null) {
			setImageDrawable(defaultImage);
		}
		if (autoLoad) {
			loadImage();
		}
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage() {
		// Copied so that a setImageUrl during the download does not change which URL this thread
		// fetches or logs.
		final String url = imageUrl;
		if (url == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openConnection().getInputStream();
					// decodeStream returns null for data it cannot decode, and that null takes the
					// same error path as an exception.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.e("check", "could not load " + url);
				}
				final Bitmap loaded = bitmap;
				// The worker thread must not touch the view; post() queues the update on the
				// view's thread.
				post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							setImageBitmap(loaded);
						} else if (errorImage != null) {
							setImageDrawable(errorImage);
						}
					}
				});
			}
		}).start();
	}
}
