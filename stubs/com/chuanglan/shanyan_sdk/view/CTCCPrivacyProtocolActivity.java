/*
 * Stand-in for the carrier one-key SDK's privacy page (Chuanglan shanyan's CTCCPrivacyProtocolActivity):
 * a document linked from the auth page, in a WebView under a bar whose back button
 * (id shanyan_view_navigationbar_back) goes back in the page's history, then closes it.
 */
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CTCCPrivacyProtocolActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView back = new TextView(this);
        back.setId(ShanYanOneKeyActivity.id(this, "shanyan_view_navigationbar_back"));
        back.setText("<  " + getIntent().getStringExtra(EXTRA_TITLE));
        back.setOnClickListener(v -> onBackPressed());
        page.addView(back);
        webView = new WebView(this);
        page.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(page);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
