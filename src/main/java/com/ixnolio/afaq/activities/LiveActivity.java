/*
 * Plays a live stream by loading a bare HTML5 video element pointing at streamUrl into a WebView.
 * A WebChromeClient is set for media support, and a WebViewClient keeps page loads inside the
 * view.
 */
package com.ixnolio.afaq.activities;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;

public class LiveActivity extends AppCompatActivity {
    String streamUrl="http://203.0.113.10:1935/live/stream_160p/playlist.m3u8";
    String blobUrl="blob:http://media.example/650a0c5d-ce37-4ee3-9aeb-824a6a4e5c49";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(this.toString());
        setContentView(R.layout.activity_live);

        WebView webView=findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // With a null MIME type, loadData treats the string as text/html.
        webView.loadData("<video src=\"" + streamUrl + "\" jw-loaded=\"data\" __idm_id__=\"1059073025\"></video>",null,null);
    }
}
