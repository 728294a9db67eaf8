package standin.shadows;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web engine behind WebView, which Robolectric lacks (its WebView only records the URL). A page
 * it is asked to load is fetched over HTTP(S), through the host's proxy settings like the app's other traffic,
 * following the server's redirects; the page's WebViewClient then hears, on the main thread, each page started
 * and the last one finished. Nothing is rendered and no script runs.
 */
@Implements(WebView.class)
public class ShadowPageLoadingWebView extends ShadowWebView {

    private static final int MAX_REDIRECTS = 10;

    @Override
    @Implementation
    protected void loadUrl(final String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        final WebView view = (WebView) realView;
        final Handler main = new Handler(Looper.getMainLooper());
        Thread fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> pages = fetch(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewClient client = getWebViewClient();
                        if (client == null) {
                            return;
                        }
                        for (String page : pages) {
                            client.onPageStarted(view, page, null);
                        }
                        client.onPageFinished(view, pages.get(pages.size() - 1));
                    }
                });
            }
        }, "stand-in web view");
        fetch.setDaemon(true);
        fetch.start();
    }

    /** The pages the load went through: the URL asked for and where the server sent it on. */
    private static List<String> fetch(String url) {
        List<String> pages = new ArrayList<>();
        pages.add(url);
        try {
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (body != null) {
                    body.readAllBytes();
                    body.close();
                }
                if (status / 100 != 3 || location == null) {
                    break;
                }
                url = new URL(new URL(url), location).toString();
                pages.add(url);
            }
        } catch (IOException e) {
            System.out.println("[stand-in web view] can't load " + url + ": " + e);
        }
        return pages;
    }
}
