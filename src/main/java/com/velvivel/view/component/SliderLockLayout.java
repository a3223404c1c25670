/*
 * Provides a slide-to-unlock frame whose knob follows a horizontal drag and acts on release, based
 * on how far the view has been scrolled. A drag past the threshold on one side finishes the
 * hosting Activity. A drag past it on the other side first runs the action for the current ad
 * type, read from PreferenceHelper, and then finishes. That action can be a web page, an image
 * view, a dialer, a WeChat share or a Weibo share. The host must call setLockView before the first
 * touch, because onTouch uses the views it looks up. The WeChat share stores api and msg in fields
 * that a background thread later reads to download the thumbnail and send the request.
 */
package com.velvivel.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivel.ActivityStack;
import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.service.CommonMethod;
import com.velvivel.view.activities.AdvertViewActivity;
import com.velvivel.view.activities.AdvertWebActivity;
import com.velvivel.view.activities.WBShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class SliderLockLayout extends FrameLayout implements View.OnTouchListener {

	ImageView imgUnLock;
	ImageView imgLeftLock;
	ImageView imgRigchLock;

	TextView txtLeftMoney;
	TextView txtRightMoney;

	FrameLayout layLock;
	/**
	 * Later cast to Activity and finished, so this view must be inflated with an Activity context.
	 */
	Context context;
	/**
	 * Set only on ACTION_DOWN and reset to 0 when the knob snaps back. Every later offset in the
	 * gesture is measured from it.
	 */
	float startX;
	float startY;
	float nowX;
	float nowY;
	String currentPoint;

	IWXAPI api;

	/**
	 * These share fields are written on the UI thread and by DownThreadShareImage. They must be
	 * set before that thread starts.
	 */
	Bitmap thumb;
	WXMediaMessage msg;
	WXWebpageObject webpage;
	SendMessageToWX.Req req;

	public SliderLockLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Looks up the side icons and money labels inside the given lock layout. Both labels get the
	 * same asset font with fake bold.
	 */
	public void setLockView(FrameLayout lockview) {
		layLock = lockview;
		imgLeftLock = (ImageView) layLock.findViewById(R.id.img_left_lock);
		imgRigchLock = (ImageView) layLock.findViewById(R.id.img_rigch_lock);
		txtLeftMoney = (TextView) layLock.findViewById(R.id.txt_left_money);
		txtRightMoney = (TextView) layLock.findViewById(R.id.txt_right_money);

		// set typeface for get money textview
		Typeface face = Typeface.createFromAsset(context.getAssets(),
				"fonts/HelveticaNeue.ttf");
		txtLeftMoney.setTypeface(face);
		txtLeftMoney.getPaint().setFakeBoldText(true);

		txtRightMoney.setTypeface(face);
		txtRightMoney.getPaint().setFakeBoldText(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imgUnLock = (ImageView) findViewById(R.id.img_un_lock);
		// Being long-clickable lets the view's own touch handling accept ACTION_DOWN even though
		// onTouch returns false. Without it, MOVE and UP events would not reach this listener.
		imgUnLock.setLongClickable(true);
		imgUnLock.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		this.nowX = event.getX();
		this.nowY = event.getY();
		int offsetX = 0;
		// For example, with scrollX 0, startX 50 and nowX 350, offsetX is 300 and mLength is -300.
		// A negative mLength means a drag to the right and a positive one means a drag to the
		// left.
		offsetX = (int) (this.nowX - this.startX);
		int mLength = getScrollX();
		mLength -= offsetX;

		// For example, a 720 px frame with a 120 px knob gives 720/2 - 120 = 240. A drag must
		// scroll further than this to trigger either side.
		int threshold = (getWidth() / 2) - imgUnLock.getWidth();

		// Types 1 to 6 pick the logo, www, cu, phone, weixin and sina icon families. Any other
		// value falls back to the logo icon.
		int currentType = PreferenceHelper.getInstance().getCurrentType();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.startX = event.getX();
			this.startY = event.getY();

			switch (currentType) {
			case 1:
				imgLeftLock
						.setBackgroundResource(R.drawable.lock_logo_normal);
				break;
			case 2:
				imgLeftLock
						.setBackgroundResource(R.drawable.lock_www_normal);
				break;
			case 3:
				imgLeftLock.setBackgroundResource(R.drawable.lock_cu_normal);
				break;
			case 4:
				imgLeftLock
						.setBackgroundResource(R.drawable.lock_phone_normal);
				break;
			case 5:
				imgLeftLock.setBackgroundResource(R.drawable.lock_weixin_normal);
				break;
			case 6:
				imgLeftLock.setBackgroundResource(R.drawable.lock_sina_normal);
				break;
			default:
				imgLeftLock
						.setBackgroundResource(R.drawable.lock_logo_normal);
				break;
			}
			imgUnLock.setBackgroundResource(R.drawable.lock_main_circle);
			imgRigchLock.setBackgroundResource(R.drawable.lock_unlock_normal);
			// The money labels stay hidden for the whole drag and reappear only when the knob
			// snaps back.
			txtLeftMoney.setVisibility(View.GONE);
			txtRightMoney.setVisibility(View.GONE);
			break;
		case MotionEvent.ACTION_MOVE:

			// Past the right edge the knob is pinned at threshold plus half the knob (300 in the
			// example). It snaps there instead of following the finger.
			if (mLength < 0 && -mLength > threshold) {
				scrollTo(-threshold - (imgUnLock.getWidth() / 2), 0);
				imgRigchLock
						.setBackgroundResource(R.drawable.lock_unlock_large);
				imgUnLock.setBackgroundResource(R.drawable.lock_main_normal);
				break;
			} else if (mLength > 0 && mLength > threshold) {
				scrollTo(threshold + (imgUnLock.getWidth() / 2), 0);
				
				switch (currentType) {
				case 1:
					imgLeftLock.setBackgroundResource(R.drawable.lock_logo_large);
					break;
				case 2:
					imgLeftLock.setBackgroundResource(R.drawable.lock_www_large);
					break;
				case 3:
					imgLeftLock.setBackgroundResource(R.drawable.lock_cu_large);
					break;
				case 4:
					imgLeftLock.setBackgroundResource(R.drawable.lock_phone_large);
					break;
				case 5:
					imgLeftLock.setBackgroundResource(R.drawable.lock_weixin_large);
					break;
				case 6:
					imgLeftLock.setBackgroundResource(R.drawable.lock_sina_large);
					break;
				default:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_logo_large);
					break;
				}
				imgUnLock.setBackgroundResource(R.drawable.lock_main_normal);
				break;
			} else {
				// Within the threshold the knob follows the finger and both side icons return to
				// normal size.
				scrollBy(-offsetX, 0);
				switch (currentType) {
				case 1:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_logo_normal);
					break;
				case 2:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_www_normal);
					break;
				case 3:
					imgLeftLock.setBackgroundResource(R.drawable.lock_cu_normal);
					break;
				case 4:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_phone_normal);
					break;
				case 5:
					imgLeftLock.setBackgroundResource(R.drawable.lock_weixin_normal);
					break;
				case 6:
					imgLeftLock.setBackgroundResource(R.drawable.lock_sina_normal);
					break;
				default:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_logo_normal);
					break;
				}
				imgRigchLock
						.setBackgroundResource(R.drawable.lock_unlock_normal);
				imgUnLock.setBackgroundResource(R.drawable.lock_main_circle);
				break;
			}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// This re-checks the same mLength test used during the drag. It runs on both UP and
			// CANCEL, so a cancelled gesture past the threshold also finishes the Activity.
			if (mLength < 0 && -mLength > threshold) {
				Activity activity = (Activity) context;
				activity.finish();
			} else if (mLength > 0 && mLength > threshold) {
				if (PreferenceHelper.getInstance().getCurrentType() == 2) { // www
					ActivityStack.finishActivity("AdvertWebActivity");  //finish the previous one
					Intent intent = new Intent(context, AdvertWebActivity.class);
					intent.putExtra("linkurl", PreferenceHelper.getInstance()
							.getCurrentLinkUrl());
					intent.putExtra("title", PreferenceHelper.getInstance()
							.getCurrentTitle());
					context.startActivity(intent);
					currentPoint = PreferenceHelper.getInstance()
							.getCurrentPrice();

				} else if (PreferenceHelper.getInstance().getCurrentType() == 3) { // cu
					Intent intent = new Intent(context,
							AdvertViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", PreferenceHelper.getInstance()
							.getCurrentTitle());
					bundle.putString("type", "3");
					bundle.putString("image", PreferenceHelper.getInstance()
							.getCurrentImageName());
					intent.putExtras(bundle);
					context.startActivity(intent);
					currentPoint = PreferenceHelper.getInstance()
							.getCurrentPrice();

					// send get point request
					CommonMethod cm = new CommonMethod();
					cm.requestSetPoint(context, PreferenceHelper.getInstance()
							.getCurrentType());

				} else if (PreferenceHelper.getInstance().getCurrentType() == 4) { // phone
					Uri uri = Uri.parse("tel:"
							+ PreferenceHelper.getInstance()
									.getCurrentLinkUrl());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(intent);
					currentPoint = PreferenceHelper.getInstance()
							.getCurrentPrice();
					// send get point request
					CommonMethod cm = new CommonMethod();
					cm.requestSetPoint(context, PreferenceHelper.getInstance()
							.getCurrentType());
				} else if (PreferenceHelper.getInstance().getCurrentType() == 5) { // weixin
					// The API is stored in a field because DownThreadShareImage sends the request
					// through it after the thumbnail download.
					api = WXAPIFactory.createWXAPI(context,
							"YOUR_WX_APP_ID", true);
					api.registerApp("YOUR_WX_APP_ID");
					
					PreferenceHelper.getInstance().setWXType("ad");

					webpage = new WXWebpageObject(); // url message
					webpage.webpageUrl = PreferenceHelper.getInstance().getCurrentLinkUrl();

					msg = new WXMediaMessage(webpage);
					msg.title = PreferenceHelper.getInstance().getCurrentShareMsg();
					msg.description = "赚钱8";

					// The image is downloaded off the UI thread. Passing true selects the timeline
					// scene, and the thread completes and sends msg.
					new DownThreadShareImage(
							PreferenceHelper.getInstance().getCurrentShareImage(), true).start();
					
				}else if(PreferenceHelper.getInstance().getCurrentType() == 6){  //weibo
					context.startActivity(new Intent(context, WBShareActivity.class));
				}

				// The Activity is finished for every type, including type 1 and unknown types,
				// which launch nothing.
				Activity activity = (Activity) context;
				activity.finish();
			} else {
				// On a short drag the knob scrolls back to the origin and the icons take their
				// small, resting variants.
				scrollTo(0, 0);

				startX = 0;
				nowX = 0;
				nowY = 0;
				nowX = 0;
				imgUnLock.setBackgroundResource(R.drawable.lock_main);
				switch (currentType) {
				case 1:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_logo_small);
					break;
				case 2:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_www_small);
					break;
				case 3:
					imgLeftLock.setBackgroundResource(R.drawable.lock_cu_small);
					break;
				case 4:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_phone_small);
					break;
				case 5:
					imgLeftLock.setBackgroundResource(R.drawable.lock_weixin_small);
					break;
				case 6:
					imgLeftLock.setBackgroundResource(R.drawable.lock_sina_small);
					break;
				default:
					imgLeftLock
							.setBackgroundResource(R.drawable.lock_logo_small);
					break;
				}

				imgRigchLock.setBackgroundResource(R.drawable.lock_unlock_small);
				txtLeftMoney.setVisibility(View.VISIBLE);
				txtRightMoney.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Returning false lets the view's own onTouchEvent keep handling the events as well.
		return false;
	}

	/**
	 * Appends the current time in milliseconds to the type so each request is distinct. For
	 * example, "webpage" at 12345 ms gives "webpage12345", and null gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Downloads the share image from mAddr, sets it as msg's thumbnail, and sends msg through api.
	 * isTimelineCb chooses between the timeline scene and the session scene.
	 */
	class DownThreadShareImage extends Thread {

		String mAddr;
		boolean isTimelineCb;

		DownThreadShareImage(String addr, boolean isTimelineCb) {
			mAddr = addr;
			this.isTimelineCb = isTimelineCb;
		}

		public void run() {
			try {
				URL imgUrl = new URL(mAddr);
				InputStream is = imgUrl.openStream();
				thumb = BitmapFactory.decodeStream(is);
				is.close();
				// The bitmap is recycled inside bmpToByteArray, so thumb must not be drawn after
				// this point.
				msg.thumbData = bmpToByteArray(thumb, true);

				if (this.isTimelineCb) {
					// 生成唯一的请求
					req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					// 发送请求出去
					api.sendReq(req);

				} else {
					req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Encodes the bitmap as PNG into a byte array. PNG is lossless, so the quality value of 100
	 * has no effect.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling is safe here because compress has already written every byte to output.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
