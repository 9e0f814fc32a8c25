/*
 * Provides a web view widget with JavaScript on, whose calls are run through onUiThread or
 * fromUiThread. loadData reads its content on the calling thread, then hands the page to the view
 * on the UI thread. The script methods run code in the loaded page.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.solvavo.android.AppResources;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.IOException;

import app.content.ContentSource;

/**
 * The web widget: a web view (JavaScript on) whose pages come from loadData, with its history.
 */
public class CordovaWebWidget extends LuaWidget {
    public CordovaWebWidget(Object[] props) {
        super(props);
    }

    @Override
    protected View createView(Context context) {
        WebView web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(true);
        return web;
    }

    private WebView web() {
        // Casts the widget's view to the WebView type that createView makes.
        return (WebView) getWidget();
    }

    public void reloadPage() {
        onUiThread(() -> web().reload());
    }

    public void navigateForward() {
        onUiThread(() -> web().goForward());
    }

    public void navigateBack() {
        onUiThread(() -> web().goBack());
    }

    public boolean canNavigateBack() {
        // fromUiThread is used here because the answer must come back to the caller.
        return fromUiThread(() -> web().canGoBack());
    }

    public boolean canNavigateForward() {
        return fromUiThread(() -> web().canGoForward());
    }

    public void clearHistory() {
        onUiThread(() -> web().clearHistory());
    }

    /**
     * Shows a page: content is its text, or a ContentSource that holds it. The options' "baseURL"
     * is the page's address (relative links start from it, and history names it), "mimeType" its
     * type (text/html without one).
     */
    public void loadData(Object content, LuaTable options) {
        String data;
        try {
            // Reading happens on the caller's thread, before anything is posted. Content that is
            // neither a ContentSource nor a String fails the cast. That ClassCastException, like a
            // read error, becomes LuaError code 100.
            data = content instanceof ContentSource ? AppResources.readText(((ContentSource) content).getInputStream()) : (String) content;
        } catch (IOException | RuntimeException e) {
            throw new LuaError(100, "Error", "Cannot read the content: " + e.getMessage());
        }
        // The options may be null, or may lack baseURL. base is then null and is passed as both
        // the base and the history URL.
        String base = options != null && options.map.get("baseURL") != null ? options.map.get("baseURL").toString() : null;
        Object type = options == null ? null : options.map.get("mimeType");
        // The text is always declared as UTF-8.
        onUiThread(() -> web().loadDataWithBaseURL(base, data, type == null ? "text/html" : type.toString(), "UTF-8", base));
    }

    /** Runs the script in the page; the web view answers later, so this gives no value. */
    public Object evaluateJavaScript(String script) {
        onUiThread(() -> web().evaluateJavascript(script, null));
        return null;
    }

    /** Runs the script in the page; the callback (a function) gets its value as a JSON string. */
    public void evaluateJavaScriptAsync(String script, Object callback) {
        onUiThread(() -> web().evaluateJavascript(script, callback instanceof Function
                ? value -> ((Function) callback).execute(new Object[]{value}) : null));
    }
}
