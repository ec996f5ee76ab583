package com.ralreno.oncon.run;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

/**
 * The page shown in the app's web view, as far as the run plays it: Robolectric's WebView loads nothing, so the
 * run reads the page from its address and tells the web view's clients (load); it runs no JavaScript, so a tap on a page button ("page:WORDS") makes the call that the button's script makes on the app's JS bridge
 * (window.onconJSBridge.call(JSON), the button's data-call), from a thread of its own as a WebView's bridge does;
 * the page is read from where the web view loaded it. The app's answer is the JavaScript it evaluates in the page
 * (its callback with the result), shown after the screen as "== page ...".
 */
public final class WebPage {
    private static final Pattern BUTTON = Pattern.compile("<button data-call='([^']*)'[^>]*>([^<]*)</button>");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");
    private static final Map<android.webkit.WebView, String> shown = new WeakHashMap<>();
    private static final Map<android.webkit.WebView, String> loaded = new WeakHashMap<>();

    private WebPage() {
    }

    /**
     * Loads the page of the web view on the screen when its address is new, as a WebView does: tells its clients
     * the page started, its title (the page's title element) and that it finished.
     */
    public static void load(List<View> roots) {
        WebView webView = find(roots);
        String url = webView == null ? null : webView.getUrl();
        if (url == null || !url.startsWith("http") || url.equals(loaded.put(inner(webView), url))
                || shadow(webView).getWebViewClient() == null) {
            return;
        }
        android.webkit.WebView inner = inner(webView);
        ShadowWebView shadow = shadow(webView);
        shadow.getWebViewClient().onPageStarted(inner, url, null);
        try {
            Matcher title = TITLE.matcher(source(webView));
            if (title.find() && shadow.getWebChromeClient() != null) {
                shadow.getWebChromeClient().onReceivedTitle(inner, title.group(1));
            }
        } catch (Exception e) {
            shadow.getWebViewClient().onReceivedError(inner, -2, e.toString(), url);
        }
        if (shadow.getWebChromeClient() != null) {
            shadow.getWebChromeClient().onProgressChanged(inner, 100);
        }
        shadow.getWebViewClient().onPageFinished(inner, url);
    }

    /** The app's web view on the screen (the top window first), or null. */
    public static WebView find(List<View> roots) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            WebView found = find(roots.get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView find(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof WebView && child.isShown()) {
                    return (WebView) child;
                }
                WebView found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page's source, read from its address as the web view loads it. */
    public static String source(WebView webView) throws Exception {
        try (InputStream in = new URL(webView.getUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The bridge call of the page's button that shows these words. */
    public static String callOf(String page, String words) {
        Matcher m = BUTTON.matcher(page);
        while (m.find()) {
            if (m.group(2).trim().equals(words)) {
                return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            }
        }
        throw new AssertionError("no button " + words + " on the page: " + page);
    }

    /** Makes a call on the bridge the app registered in the web view, as the page's script does. */
    public static void call(WebView webView, String request) throws Exception {
        Object bridge = shadow(webView).getJavascriptInterface("onconJSBridge");
        if (bridge == null) {
            throw new AssertionError("no JS bridge in the web view");
        }
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("call", String.class).invoke(bridge, request);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        page.join();
    }

    /** Taps the page's button with these words in the web view on the screen. */
    public static void tap(List<View> roots, String words) throws Exception {
        WebView webView = find(roots);
        if (webView == null) {
            throw new AssertionError("no web page on the screen");
        }
        call(webView, callOf(source(webView), words));
    }

    /** The JavaScript the app last evaluated in the page (its answer to the last call), or null. */
    public static String lastAnswer(WebView webView) {
        return shadow(webView).getLastEvaluatedJavascript();
    }

    /** What the app evaluated in the page on the screen since the last look, as a line of the screen's print. */
    public static String newAnswer(List<View> roots) {
        WebView webView = find(roots);
        if (webView == null) {
            return "";
        }
        ShadowWebView shadow = shadow(webView);
        String js = shadow.getLastEvaluatedJavascript();
        if (js == null || js.equals(shown.put(inner(webView), js))) {
            return "";
        }
        return "== page " + (js.length() > 300 ? js.substring(0, 300) + "..." : js) + "\n";
    }

    private static android.webkit.WebView inner(WebView webView) {
        return (android.webkit.WebView) webView.getView();
    }

    private static ShadowWebView shadow(WebView webView) {
        return shadowOf(inner(webView));
    }
}
