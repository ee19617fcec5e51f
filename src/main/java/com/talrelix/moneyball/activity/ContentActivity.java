package com.talrelix.moneyball.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrelix.moneyball.R;

/**
 * A web page inside the app: the "title" extra over a WebView that loads the "url" extra. The agreement pages
 * ("isDelay" true) slide up when they open, so their page loads once that 300 ms animation is over and they
 * slide down again when closed.
 */
public class ContentActivity extends BaseActivity {
    private WebView webView;
    private boolean isDelay;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        isDelay = getIntent().getBooleanExtra("isDelay", false);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (isDelay) {
                    animateExitBackAlt();
                } else {
                    animateExitBack();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in this page, not in a browser
        webView.setWebViewClient(new WebViewClient());
        final String url = getIntent().getStringExtra("url");
        if (isDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            }, 300);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
        super.onDestroy();
    }
}
