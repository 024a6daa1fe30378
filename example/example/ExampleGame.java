/*
 * Drives a game activity built on FacebookFragmentActivity through login and one wall post under
 * Robolectric, against a GraphStandIn server seeded from example/graph-data.json. The test
 * registers the server's app id with TestSession, builds the activity, makes a private test-user
 * session active and calls onLogin(). The Game overrides record the login and posting callbacks in
 * fields. The test polls those fields, running the main looper between checks, because the library
 * delivers its results asynchronously.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.TestSession;
import com.facebook.android.R;
import com.facebook.library.constants.MyConstants;
import com.facebook.library.enums.PostingResponse;
import com.facebook.library.sharing.others.FacebookFragmentActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GraphStandIn;

/**
 * The example: a small game activity on the library, run under Robolectric against the stand-in
 * for Facebook's servers (stubs/), seeded from example/graph-data.json. It logs in through the
 * library's onLogin(), with the SDK's TestSession as the login page, and posts to the wall.
 * Run: mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/**
	 * Minimal game: its listener overrides only store what the library reports, so the test can
	 * poll loggedIn and posted.
	 */
	public static class Game extends FacebookFragmentActivity {
		boolean loggedIn;
		PostingResponse posted;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.facebook);
			initializeFacebook();
		}

		@Override public void onLoginResponse() { loggedIn = true; }
		@Override public void onPostToWallListener(PostingResponse response) { posted = response; }
		@Override public boolean isFirstFBActivity() { return true; }
		@Override public void getUpdateFacebookInformation(boolean isSessionOpen) { }
		@Override public String getIconUrl() { return null; }
		@Override public String getApplicationDescription() { return "An example game"; }
		@Override public boolean isShowingCustomDialog() { return false; }
	}

	@Test
	public void run() throws Exception {
		GraphStandIn standIn = GraphStandIn.start(new FileInputStream("example/graph-data.json"));
		// Set before createSessionWithPrivateUser below, which builds its session for this app id.
		TestSession.setTestApplicationId(standIn.state().getString("app_id"));
		TestSession.setTestApplicationSecret("example-secret");
		Game game = Robolectric.buildActivity(Game.class).setup().get();

		// Read and publish permissions are asked for together, so the same session can sign in and
		// then post to the wall.
		List<String> permissions = new ArrayList<String>(MyConstants.READ_PERMISSIONS);
		permissions.addAll(MyConstants.PUBLISH_PERMISSIONS);
		Session.setActiveSession(TestSession.createSessionWithPrivateUser(game, permissions));
		game.onLogin();
		// Polls rather than blocks: idle() runs the tasks queued on the main looper, where the
		// library's callbacks land, then sleeps so background requests can finish.
		while (!game.loggedIn) {
			idle();
		}
		System.out.println("Signed in as " + game.getUserInformationObject().getName()
				+ " <" + game.getUserInformationObject().getUserEmailID() + ">");

		game.postToMyWallWithOutImage("Just played the example game", false);
		while (game.posted == null) {
			idle();
		}
		System.out.println("Post to my wall: " + game.posted);
		System.out.println("The stand-in's posts: " + standIn.state().getJSONArray("posts").toString(1));

		Session.getActiveSession().closeAndClearTokenInformation();
		standIn.stop();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}
}
