// Stands in for Facebook's dialog pages (apprequests, feed) that the SDK's WebDialog loads.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import com.facebook.widget.WebDialog;
import java.lang.reflect.Method;
import org.robolectric.shadows.ShadowDialog;

public class DialogPage {
	public static void finish(String... pickedIds) throws Exception {
		redirect(pickedIds);
	}

	public static void cancel() throws Exception {
		redirect(null);
	}

	static void redirect(String[] picked) throws Exception {
		WebDialog d = null;
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof WebDialog) d = (WebDialog) x;
		if (d == null) throw new IllegalStateException("No WebDialog shown");
		Method m = WebDialog.class.getDeclaredMethod("getWebView");
		m.setAccessible(true);
		WebView w = (WebView) m.invoke(d);
		// No page is rendered; the redirect URL is built here and handed straight to the dialog's
		// client.
		String url = picked == null ? "fbconnect://cancel" : GraphStandIn.current.dialog(shadowOf(w).getLastLoadedUrl(), picked);
		w.getWebViewClient().shouldOverrideUrlLoading(w, url);
	}
}
