/*
 * Shows a web page whose URL and title come from a JSON string in the intent's
 * extra_extra_custom_content extra, with a spinning icon while it loads. setbundle runs on create
 * and on every new intent. It installs a client that starts the spin when a page starts and clears
 * it when the page finishes. It then reads the URL and TIL keys, sets the title and loads the
 * page. Tapping the icon reloads the last URL read.
 */
package com.bz.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends Activity implements OnClickListener {
	private WebView wbhelp;
	private TextView tvtitle;
	private ImageView ivcircle;
	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webiew);
		Bundle bu = getIntent().getExtras();
		wbhelp = (WebView) findViewById(R.id.wv_showinfo);
		tvtitle = (TextView) findViewById(R.id.titlename);
		ivcircle = (ImageView) findViewById(R.id.ivcircle);
		// setbundle uses all three views, so it must run after the findViewById calls.
		setbundle(bu);
		WebSettings ws = wbhelp.getSettings();
		ws.setAllowFileAccess(false);
		ws.setSupportZoom(true);// 可以缩放
		ws.setJavaScriptEnabled(true);// 支持js代码
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setUseWideViewPort(true);// 适应屏幕显示大小

		ivcircle.setOnClickListener(this);

	}

	private void setbundle(Bundle bu) {
		wbhelp.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				stopcircle();

			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				showcircle();
				super.onPageStarted(view, url, favicon);
			}
		});
		String content = bu.getString("extra_extra_custom_content");
		// If the extra is missing or a key can't be read, any field not yet assigned keeps its
		// earlier value, which is null on first launch.
		if (content != null) {
			try {
				JSONObject js = new JSONObject(content);
				url = js.getString("URL");
				title = js.getString("TIL");
			} catch (JSONException e) {

			}
		}
		tvtitle.setText(title);
		wbhelp.loadUrl(url);
		showcircle();
	}

	private void showcircle() {
		ivcircle.setVisibility(View.VISIBLE);
		// Each call reloads the drawcircle animation and restarts it, and the linear interpolator
		// keeps the spin at a constant speed.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.drawcircle);
		animation.setInterpolator(new LinearInterpolator());
		ivcircle.startAnimation(animation);
	}

	private void stopcircle() {
		// Only the animation is cleared, and the icon stays visible so it can be tapped to reload.
		ivcircle.clearAnimation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bu = intent.getExtras();
		setbundle(bu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivcircle:
			tvtitle.setText(title);
			wbhelp.loadUrl(url);
			showcircle();
			break;
		}
	}
}
