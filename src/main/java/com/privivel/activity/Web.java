/*
 * Loads the URL from the "path" extra into a WebView with JavaScript and plugins enabled, and
 * shows page-load progress in the window's progress indicator. When a path is given, links using
 * the custom scheme are handed to ShareActivity and this activity closes, while all other links
 * load in the same view. A missing or empty path leaves the view blank.
 */
package com.privivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privivel.R;
import com.privivel.util.Utils;

public class Web extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web);
		String path = getIntent().getStringExtra("path");
		final WebView webView = (WebView) findViewById(R.id.web1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports progress from 0 to 100, but the window expects 0 to 10000, so 45
				// becomes 4500.
				Web.this.setProgress(progress * 100);
			}
		});
		if(path != null && !path.equals("")){
			// app scheme links open ShareActivity, other links stay in this view
			WebViewClient wvc = new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.startsWith("ebusinessschema://")){
						Utils.Log("test", "url = " + url);
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Web.this, ShareActivity.class);
						intent.setData(uri);
						Web.this.startActivity(intent);
						Web.this.finish();
					}else{
						webView.loadUrl(url);
					}
					// Returning true tells WebView the URL was handled here, so ordinary links
					// load only through the explicit loadUrl call.
					return true;
				};
			};
			webView.setWebViewClient(wvc);
			webView.loadUrl(path);
		}
		

	}
}
