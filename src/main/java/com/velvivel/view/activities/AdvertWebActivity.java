/*
 * Loads the "linkurl" extra in a WebView kept inside the app. Once the page is half loaded it
 * calls requestSetPoint once for the current type. It also hosts a banner AdView and an
 * interstitial ad whose button appears once an ad is ready. An offers wall reports points gained
 * as the difference from the last known baiduPoint. The right button opens the current link URL
 * from preferences in an external browser.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.PointsChangeListener;
import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.service.CommonMethod;
import com.velvivel.utils.ProgressDialogHelper;

import org.json.JSONObject;

/*
 * 我是工作广告浏览界面
 */
public class AdvertWebActivity extends ParentsActivity implements
		View.OnClickListener {

	private ImageButton btnRight;
	private ImageButton btn_baidu_point;
	private ImageButton btn_right_point;

	private WebView webView;

	/**
	 * Makes requestSetPoint run once per activity instance, however many progress reports at or
	 * above 50 arrive.
	 */
	boolean isGeted;
	
	InterstitialAd interAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advert_web);

		btnRight = (ImageButton) findViewById(R.id.btn_right);
		btn_baidu_point = (ImageButton) findViewById(R.id.btn_baidu_point);
		btn_right_point = (ImageButton) findViewById(R.id.btn_right_point);

		// Created with the application context and added to the layout in code; onDestroy removes
		// its children and destroys it.
		webView = new WebView(getApplicationContext());
		webView.setWebViewClient(new WebViewClient() {
			// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				view.loadUrl(url);
				return true;
			}
		});

		LinearLayout mll = (LinearLayout) findViewById(R.id.webview_advert);
		mll.addView(webView);

		// Starting base for the point differences reported in onPointsChanged.
		baiduPoint = OffersManager.getPoints(this);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		// The banner listener only logs events and changes no state.
		adView.setListener(new AdViewListener() {

			@Override
			public void onAdFailed(String reason) {
				Log.e("", "onAdFailed " + reason);
			}

			@Override
			public void onAdSwitch() {
				Log.e("", "onAdSwitch");
			}

			@Override
			public void onAdShow(JSONObject jSonObject) {
				Log.e("", "onAdShow " + jSonObject.toString());
			}

			@Override
			public void onAdReady(AdView adView) {
				Log.e("", "onAdReady " + adView);
			}

			@Override
			public void onAdClick(JSONObject jSonObject) {
				Log.e("", "onAdClick " + jSonObject.toString());
			}

			@Override
			public void onVideoStart() {
				Log.e("", "onVideoStart");
			}

			@Override
			public void onVideoFinish() {
				Log.e("", "onVideoFinish");
			}

			@Override
			public void onVideoClickClose() {
				Log.e("", "onVideoFinish");
			}

			@Override
			public void onVideoClickAd() {
				Log.e("", "onVideoFinish");
			}

			@Override
			public void onVideoClickReplay() {
				Log.e("", "onVideoFinish");
			}

			@Override
			public void onVideoError() {
				Log.e("", "onVideoFinish");
			}

		});

		interAd = new InterstitialAd(this);
		interAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdClick(InterstitialAd arg0) {
				Log.i("InterstitialAd", "onAdClick");
			}

			@Override
			public void onAdDismissed() {
				// After an interstitial is closed the next one is loaded, so the button can show
				// another.
				Log.i("InterstitialAd", "onAdDismissed");
				interAd.loadAd();
			}

			@Override
			public void onAdFailed(String arg0) {
				Log.i("InterstitialAd", "onAdFailed");
			}

			@Override
			public void onAdPresent() {
				Log.i("InterstitialAd", "onAdPresent");
			}

			@Override
			public void onAdReady() {
				// The interstitial button stays hidden until the first ad is ready.
				btn_right_point.setVisibility(View.VISIBLE);
				Log.i("InterstitialAd", "onAdReady");
			}

		});
		interAd.loadAd();
		
		
		btnRight.setVisibility(View.VISIBLE);
	
		btnRight.setBackgroundResource(R.drawable.btn_look_selector);

		btn_baidu_point.setVisibility(View.VISIBLE);

		// The red icon marks that the offers wall has not been opened yet; clicking it sets the
		// flag and switches to the plain icon.
		if(!PreferenceHelper.getInstance().getIsClickedApp()){
			btn_baidu_point.setBackgroundResource(R.drawable.btn_recommend_red);
		}else{
			btn_baidu_point.setBackgroundResource(R.drawable.btn_recommend);
		}

		Intent intent = getIntent();
		String linkUrl = intent.getStringExtra("linkurl");
		String title = intent.getStringExtra("title");
		setTitleText(this, title);

		// Max 100 matches the WebView's 0 to 100 progress; the bar and the dialog are hidden when
		// progress reaches 100.
		proHeader.setVisibility(View.VISIBLE);
		proHeader.setMax(100);

		ProgressDialogHelper.show(this);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.loadUrl(linkUrl);

		initLeftMenu(this);

		btnRight.setOnClickListener(this);
		btn_baidu_point.setOnClickListener(this);
		btn_right_point.setOnClickListener(this);

	}

	private class MyWebChromeClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {

			proHeader.setProgress(newProgress);

			// Example: reports of 30, 55, 80 and 100 trigger the point request only at 55.
			if (newProgress >= 50 && !isGeted) {
				isGeted = true;
				new CommonMethod().requestSetPoint(AdvertWebActivity.this,
						PreferenceHelper.getInstance().getCurrentType());
			}

			if (newProgress == 100) {
				proHeader.setVisibility(View.GONE);
				ProgressDialogHelper.dismiss();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The view was created outside the layout file, so it is torn down here explicitly.
		webView.removeAllViews();
		webView.destroy();
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_right_point:
			// When no ad is ready, the tap only starts loading one, and the user must tap again
			// once it is ready.
			if(interAd.isAdReady()) {
				interAd.showAd(this);
            } else {
            	interAd.loadAd();
            }
			break;
		case R.id.btn_baidu_point:
			OffersManager.showOffers(this);
			// Each tap sets a new listener; a change from 100 to 120 reports 20 to
			// requestAddPointHistory, then makes 120 the new base.
			OffersManager.setPointsChangeListener(new PointsChangeListener(){
				@Override
                public void onPointsChanged(int point){
					new CommonMethod().requestAddPointHistory(AdvertWebActivity.this, point-baiduPoint, 1);
					baiduPoint = point;
				}
			});
			
			PreferenceHelper.getInstance().setIsClickedApp();
			btn_baidu_point.setBackgroundResource(R.drawable.btn_recommend);
			
			break;
		case R.id.btn_right:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uses the link stored in preferences, not this activity's linkurl extra.
				intent.setData(Uri.parse(PreferenceHelper.getInstance().getCurrentLinkUrl()));
				startActivity(intent);
			} catch (Exception e) {
				Log.e("advertview_web_advert", e.toString());
			}

			break;
		}

	}
	
}
