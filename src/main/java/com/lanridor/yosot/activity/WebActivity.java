/*
 * Shows one web page in a WebView under a top bar, with the title and the address both taken from
 * the starting intent's extras; tapping the back icon only finishes the activity, so the user
 * returns to the screen that started it.
 */
package com.lanridor.yosot.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanridor.yosot.R;
import com.lanridor.yosot.utils.MyTextViewBold;

/**
 * Shows the web page "webUrl" under a top bar titled "activityName".
 */
public class WebActivity extends BaseActivity {

    private ImageView iv_back;
    private MyTextViewBold txtTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        iv_back = findViewById(R.id.iv_back);
        txtTitle = findViewById(R.id.txtTitle);
        webView = findViewById(R.id.webView);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText(getIntent().getStringExtra("activityName"));
        // A plain WebViewClient keeps links that are tapped inside this WebView instead of handing
        // them to an outside browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
