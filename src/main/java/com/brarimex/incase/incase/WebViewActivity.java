package com.brarimex.incase.incase;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * Shows the page at the "website_address" extra (the support page of Settings) in a WebView.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String website_address = getIntent().getStringExtra("website_address");
        if (website_address != null) {
            webView.loadUrl(website_address);
        }
    }
}
