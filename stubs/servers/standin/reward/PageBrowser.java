/*
 * Stands in for the page loading of a WebView, which Robolectric's WebView does not do: loads a
 * URL or posts a form as a browser would, following redirects and keeping cookies in the WebView
 * CookieManager, then tells the WebView's own WebViewClient each page started and the page
 * reached finished. A route after "#/api/" in a page's URL is then requested under the page's path,
 * as the portal page's script does. Used by the tests and the example.
 */
package standin.reward;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageBrowser {

    /** The WebView an SDK object (the sign-in or sign-out action) keeps, which no screen shows. */
    public static WebView webViewOf(Object owner) {
        try {
            Field field = owner.getClass().getDeclaredField("webView");
            field.setAccessible(true);
            return (WebView) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the URL the WebView was last given; returns the URL of the page reached. */
    public static String open(WebView view) throws IOException {
        String loaded = shadowOf(view).getLastLoadedUrl();
        String reached = show(view, request(loaded, null));
        URL url = new URL(loaded);
        if (url.getRef() != null && url.getRef().startsWith("/api/")) {
            request(new URL(url, url.getPath() + url.getRef()).toString(), null);
        }
        return reached;
    }

    /** Posts a form (name, value, ...) as the page's script would; returns the page reached. */
    public static String submit(WebView view, String url, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return show(view, request(url, body.toString()));
    }

    private static String show(WebView view, List<String> pages) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (String page : pages) {
            client.onPageStarted(view, page, null);
        }
        String reached = pages.get(pages.size() - 1);
        client.onPageFinished(view, reached);
        return reached;
    }

    /** Every URL visited, the redirects followed, the page reached last. */
    private static List<String> request(String url, String form) throws IOException {
        List<String> pages = new ArrayList<>();
        while (pages.size() < 10) {
            pages.add(url);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                c.setRequestProperty("Cookie", cookies);
            }
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                if ("set-cookie".equalsIgnoreCase(header.getKey())) {
                    for (String cookie : header.getValue()) {
                        CookieManager.getInstance().setCookie(url, cookie);
                    }
                }
            }
            String location = c.getHeaderField("location");
            try (InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                if (is != null) {
                    is.readAllBytes();
                }
            }
            if (status / 100 != 3 || location == null) {
                return pages;
            }
            url = new URL(new URL(url), location).toString();
            form = null;
        }
        throw new IOException("Too many redirects");
    }
}
