/*
 * A DialogFragment that loads a URL in a WebView inside an AlertDialog and exposes itself to the
 * page as a JavaScript bridge. getInstance puts the URL and title in the fragment arguments, so
 * they come back when the fragment is recreated. The completion callback lives only in a field and
 * must be set again after recreation.
 */
package com.garrevio.whitelabel.views;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import rx.functions.Action0;

/**
 * Shows a web page under a title. The page reports completion by calling
 * window.WhitelabelApp.onComplete(), which runs the complete callback.
 */
public class SimpleWebViewDialog extends DialogFragment {
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    private Action0 onCompleteCallback;

    public static SimpleWebViewDialog getInstance(String url, String title) {
        SimpleWebViewDialog dialog = new SimpleWebViewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnCompleteCallback(Action0 onCompleteCallback) {
        this.onCompleteCallback = onCompleteCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // The page's script can reach the bridge only with JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "WhitelabelApp");
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setView(webView)
                .create();
    }

    @JavascriptInterface
    public void onComplete() {
        // Bridge calls arrive on a WebView background thread, so the callback is posted to the UI
        // thread; with no callback set, the call is ignored.
        if (onCompleteCallback != null) requireActivity().runOnUiThread(onCompleteCallback::call);
    }
}
