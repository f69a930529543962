/*
 * Stand-in for the Udesk customer-service SDK's web chat screen (not served by any registry): a
 * WebView that loads the "welcome_url" extra.
 */
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class UdeskWebViewUrlAcivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("welcome_url"));
    }
}
