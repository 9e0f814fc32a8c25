/*
 * Gives the Robolectric WebView a page history: every loadDataWithBaseURL call still goes through
 * the stock shadow and then adds one entry, so canGoBack and canGoForward behave as the web widget
 * tests expect.
 */
package com.solvavo.android;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the web engine's history under Robolectric, whose WebView has no engine: each page
 * loaded becomes a history entry named by its history URL, as on a device. Robolectric's own
 * shadow does the rest (back, forward, clearHistory, reload, evaluateJavascript). Registered for
 * the tests and the run command in com/solvavo/robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowHistoryWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // A load with no history URL is recorded as about:blank, so each call adds exactly one
        // entry.
        pushEntryToHistory(historyUrl == null ? "about:blank" : historyUrl);
    }
}
