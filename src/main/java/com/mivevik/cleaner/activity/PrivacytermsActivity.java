/*
 * Shows the terms page in a WebView with JavaScript, DOM storage and an 8 MB app cache, a fixed
 * mobile user agent and zoom without on-screen controls. Links open in the same view, and both the
 * title back button and the home menu item go back.
 */
package com.mivevik.cleaner.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.smarttap.allcleaner.R;

public class PrivacytermsActivity extends BaseActivity {

	private WebView webView;
	private ImageView titleBackButton;

	public void initViews(){
		titleBackButton = (ImageView) findViewById(R.id.title_back_btn);

		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.privacyterms_wv);
		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		// Fixed mobile browser identity sent with each request.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; en-us; Nexus 5 Build/JOP40D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2307.2 Mobile Safari/537.36");

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);				// 支持插件
		webView.getSettings().setUseWideViewPort(true);									// 适应分辨率   将图片调整到适合webview大小
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);   //支持内容重新布局
		webView.getSettings().setAllowFileAccess(false); // 不允许访问文件
		// FAR is the zoomed-out default density.
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); // 默认缩放为FAR
		webView.getSettings().setSupportZoom(true); // 支持缩放，是下面那个的前提。
		webView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false); // 隐藏控件 API 11+
		}
		// 开启 DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setAppCacheEnabled(true);
		// 8 MB, that is 8,388,608 bytes.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);       // 提高渲染的优先级
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);       // 使用默认缓存模式
		webView.requestFocus(View.FOCUS_DOWN);

		// Loading is asynchronous, so links the page follows later go through the client set just
		// below.
		webView.loadUrl("https://www.docs-host.example/static/app/terms.html");

		//覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开-->
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link in this view keeps navigation out of
				// external browsers.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacyterms);
		initViews();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// There is no break, so after going back the item still passes to the superclass.
		switch (item.getItemId()) { 
		    case android.R.id.home:     
		    	onBackPressed();
		}
		return super.onOptionsItemSelected(item);

	}
}
