/*
 * Checks how Photos maps image sizes onto a photo's JSON: Small reads the picture field and Big
 * reads the source field, with the other two constructor arguments left null.
 */
package com.facebook.library.fetchphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.library.enums.AlbumPhotosImageSize;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	@Test
	public void smallIsThePictureAndBigTheSource() throws Exception {
		Photos photos = new Photos(new JSONObject("{\"picture\":\"http://p/s.png\",\"source\":\"http://p/b.png\"}"), null, null);
		assertEquals("http://p/s.png", photos.getImageUrl(AlbumPhotosImageSize.Small));
		assertEquals("http://p/b.png", photos.getImageUrl(AlbumPhotosImageSize.Big));
	}

	@Test
	public void aPhotoWithoutPictureHasNoUrl() throws Exception {
		// With picture absent, both sizes give null even though source is present, so Big also
		// depends on picture.
		Photos photos = new Photos(new JSONObject("{\"source\":\"http://p/b.png\"}"), null, null);
		assertNull(photos.getImageUrl(AlbumPhotosImageSize.Small));
		assertNull(photos.getImageUrl(AlbumPhotosImageSize.Big));
	}
}
