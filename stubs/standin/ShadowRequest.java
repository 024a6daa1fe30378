// Stands in for Android's HTTP stack: opens the SDK's connections as it does, without the
// chunked streaming mode that the JDK's HTTP stack refuses on a GET.
package standin;

import com.facebook.Settings;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.Request", isInAndroidSdk = false)
public class ShadowRequest {
	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException {
		// Because no streaming mode is set, the JDK buffers each request body and sends it with a
		// Content-Length header.
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestProperty("User-Agent", "FBAndroidSDK." + Settings.getSdkVersion());
		c.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return c;
	}
}
