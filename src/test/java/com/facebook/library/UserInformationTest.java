/*
 * Robolectric test of UserInformation after a login: each getter is compared with the seeded user,
 * and the profile picture links and bitmaps are checked. After logout, the session-bound getters
 * are expected to return null, while the email stays. The picture requests are expected to fail
 * but still call back.
 */
package com.facebook.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.library.enums.ProfilePictureImageSize;
import com.facebook.library.user.UserInformation;

import org.json.JSONObject;
import org.junit.Test;

/** The user's information and own profile picture. */
public class UserInformationTest extends GameHarness {

	@Test
	public void userInformationAndProfilePicture() throws Exception {
		login();
		JSONObject seeded = standIn.state().getJSONObject("user");
		String id = seeded.getString("id");
		UserInformation user = game.getUserInformationObject();
		assertEquals(id, user.getUserId());
		assertEquals(seeded.getString("name"), user.getName());
		assertEquals(seeded.getString("first_name"), user.getUserFirstName());
		assertEquals(seeded.getString("last_name"), user.getUserLastName());
		assertEquals(seeded.getString("username"), user.getUserName());
		assertEquals(seeded.getString("birthday"), user.getUserBirthday());
		assertEquals(seeded.getString("email"), user.getUserEmailID());
		assertEquals(seeded.getString("gender"), user.getUserGender());
		// The seeded city sits two levels down, under location and then location again.
		assertEquals(seeded.getJSONObject("location").getJSONObject("location").getString("city"), user.getUserLocation().getCity());

		user.getUserProfilePictureLink(ProfilePictureImageSize.Large);
		assertEquals("http://graph.facebook.com/" + id + "/picture?type=large", await("link"));
		user.getUserProfilePictureLinkCustom(200, 100);
		assertEquals("http://graph.facebook.com/" + id + "/picture?width=200&height=100", await("linkCustom"));
		user.getUserProfilePictureBitmap(ProfilePictureImageSize.Square);
		assertTrue(await("bitmap") instanceof Bitmap);
		user.getUserProfilePictureBitmapCustom(40, 40);
		assertTrue(await("bitmapCustom") instanceof Bitmap);

		// logged out, the getters tied to the session answer null
		game.onLogout(() -> { });
		waitFor(() -> !game.isSessionOpen());
		// After logout the name reads null, but the email is expected to keep its seeded value.
		assertNull(user.getName());
		assertEquals(seeded.getString("email"), user.getUserEmailID());
		// the closed session's requests fail, and the callbacks still come, with no link
		user.getUserProfilePictureLink(ProfilePictureImageSize.Large);
		// The failed request's null link is stored by Game.put as the string "null".
		assertEquals("null", await("link"));
		user.getUserProfilePictureLinkCustom(200, 100);
		assertEquals("null", await("linkCustom"));
	}
}
