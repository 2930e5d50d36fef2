/*
 * Shows a single web page as an overlay on the Unity activity and removes it again. Both public
 * calls post their work to the UI thread, where the static webView is replaced or removed. Opening
 * while a page is shown first removes the old view, so at most one overlay exists at a time.
 */
package com.melnovo.morning.lib.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * 在游戏画面上显示网页
 */
public class WebViewPlugin {
    /**
     * The overlay currently attached, or null; it is read and written only inside UI-thread
     * runnables.
     */
    private static WebView webView;

    public static void openWebView(final String url, final int left, final int top, final int width, final int height) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
                webView = new WebView(activity);
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                // The values are pixels, with margins offsetting the view inside the content
                // frame. For example, (0, 100, 800, 600) gives an 800x600 page starting 100 pixels
                // down.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = left;
                params.topMargin = top;
                activity.addContentView(webView, params);
                webView.loadUrl(url);
            }
        });
    }

    public static void closeWebView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
            }
        });
    }

    private static void removeWebView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The view is detached before it is destroyed. Clearing the field lets a later open or
            // close see that nothing is shown.
            webView.destroy();
            webView = null;
        }
    }
}
