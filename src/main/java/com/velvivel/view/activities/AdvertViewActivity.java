/*
 * Shows one advert image given by the "image" extra and gives the right button a behavior picked
 * by the "type" extra. If a same-named file exists in the app's files directory, the image is read
 * from there. Otherwise DownThread downloads it and posts it to mAfterDown, which shows it and
 * keeps it in bm. Tapping the image toggles between the framed layout and a full-screen button.
 * The right button opens linkUrl (2), saves bm (3), dials linkUrl (4), shares a web page with a
 * downloaded thumbnail (5), or forwards all extras to WBShareActivity (6).
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
 * 我是工作广告浏览界面
 */
public class AdvertViewActivity extends ParentsActivity implements
		View.OnClickListener {

	private ImageButton btnLeft;
	private ImageButton btnRight;
	private ImageButton btnAdvertFull;
	private ImageView imgAdvert;
	private LinearLayout layAdvert;
	private IWXAPI api;

	/**
	 * Set only for types 2, 4 and 5; for type 4 it holds the number dialed through a tel: URI.
	 */
	String linkUrl;
	/**
	 * Base name of the image URL with no directory or extension, used as the PNG file name when
	 * saving.
	 */
	String imageName;
	String type;
	String shareImage;
	String shareMsg;
	/**
	 * The shown advert bitmap; null until the local decode or the download succeeds, and
	 * saveBitmap rejects a null one.
	 */
	Bitmap bm;
	Bitmap thumb;

	/**
	 * Kept so type 6 can pass every incoming extra on to WBShareActivity.
	 */
	Bundle extras;

	/**
	 * Share objects are built on a type 5 click and finished by DownThreadShareImage once the
	 * thumbnail is downloaded.
	 */
	WXWebpageObject webpage;
	WXMediaMessage msg;
	SendMessageToWX.Req req;

	/*
	 * 加载图片的后续动作
	 */
	Handler mAfterDown = new Handler() {
		// Runs on the thread that created the Handler, here the activity's UI thread, so views may
		// be updated; bm is set so type 3 can save what is shown.
		public void handleMessage(android.os.Message msg) {
			Bitmap bit = (Bitmap) msg.obj;
			BitmapDrawable bd = new BitmapDrawable(bit);
			imgAdvert.setImageDrawable(bd);
			btnAdvertFull.setBackgroundDrawable(bd);
			bm = bit;

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advert_view);

		Intent intent = getIntent();
		extras = intent.getExtras();

		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnRight = (ImageButton) findViewById(R.id.btn_right);
		btnAdvertFull = (ImageButton) findViewById(R.id.ibtn_advert_full);
		imgAdvert = (ImageView) findViewById(R.id.img_advert);
		layAdvert = (LinearLayout) findViewById(R.id.lay_advert);

		btnRight.setVisibility(View.VISIBLE);

		btnLeft.setOnClickListener(this);
		btnAdvertFull.setOnClickListener(this);
		layAdvert.setOnClickListener(this);

		btnLeft.setBackgroundResource(R.drawable.btn_back_selector);

		type = intent.getStringExtra("type");

		// The type picks the right button's drawable and whether it gets a listener; type 1 uses
		// the "off" drawable and no listener, so taps do nothing.
		if (type.equals("1")) {
			btnRight.setBackgroundResource(R.drawable.btn_look_off);
		} else if (type.equals("2")) {
			btnRight.setBackgroundResource(R.drawable.btn_look_selector);
			btnRight.setOnClickListener(this);
			linkUrl = intent.getStringExtra("linkurl");
		} else if (type.equals("3")) {
			btnRight.setBackgroundResource(R.drawable.btn_look_selector);
			btnRight.setOnClickListener(this);
		} else if (type.equals("4")) {
			btnRight.setBackgroundResource(R.drawable.btn_look_selector);
			btnRight.setOnClickListener(this);
			linkUrl = intent.getStringExtra("linkurl");
		} else if (type.equals("5")) {
			btnRight.setBackgroundResource(R.drawable.btn_look_selector);
			btnRight.setOnClickListener(this);
			linkUrl = intent.getStringExtra("linkurl");
			shareImage = intent.getStringExtra("shareimage");
			shareMsg = intent.getStringExtra("sharemsg");
			// The API object is created only in the type 5 branch, the only one whose click path
			// uses api.
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
		} else if (type.equals("6")) {
			btnRight.setBackgroundResource(R.drawable.btn_look_selector);
			btnRight.setOnClickListener(this);
		}

		imageName = intent.getStringExtra("image");
		// Example: for ".../img/ad01.jpg" the last '.' marks ".jpg" and the substring after the
		// last '/' gives "ad01".
		int index = imageName.lastIndexOf('.');
		imageName = imageName.substring(imageName.lastIndexOf('/') + 1, index);

		String imageUrl = "" + intent.getStringExtra("image");
		int idx = imageUrl.lastIndexOf('/');
		// Unlike imageName, this keeps the extension, e.g. "ad01.jpg", and is looked up under the
		// app's private files directory.
		String localimage = imageUrl.substring(idx + 1);

		String path = Environment.getDataDirectory().getAbsolutePath();
		path = path + "/data/com.velvivel/files/" + localimage;
		File file = new File(path);
		// A cached file is decoded right away on the UI thread; otherwise the download runs on its
		// own thread, and the result reaches the views only through mAfterDown.
		if (file.exists()) {
			bm = BitmapFactory.decodeFile(path);
			Drawable drawable = new BitmapDrawable(bm);
			imgAdvert.setImageDrawable(drawable);
			btnAdvertFull.setBackgroundDrawable(drawable);
		} else {
			new DownThread(imageUrl).start();
		}
		setTitleText(this, intent.getStringExtra("title"));
	}

	/*
	 * 下载图片
	 */
	class DownThread extends Thread {
		String mAddr;

		DownThread(String addr) {
			mAddr = addr;
		}

		/**
		 * Any failure is only logged, so the image stays empty and bm stays null.
		 */
		public void run() {
			try {
				InputStream is = new URL(mAddr).openStream();
				Bitmap bit = BitmapFactory.decodeStream(is);
				is.close();

				Message message = mAfterDown.obtainMessage();
				message.obj = bit;
				mAfterDown.sendMessage(message);
			} catch (Exception e) {
				Log.e("advertview_down_image", e.toString());
				return;
			}
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		// Tapping the framed layout hides it and shows the full-screen button; tapping that button
		// reverses the swap.
		case R.id.lay_advert:
			layAdvert.setVisibility(View.INVISIBLE);
			btnAdvertFull.setVisibility(View.VISIBLE);
			break;
		case R.id.ibtn_advert_full:
			layAdvert.setVisibility(View.VISIBLE);
			btnAdvertFull.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			if (type.equals("2")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkUrl));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("advertview_web_advert", e.toString());
				}
			}

			else if (type.equals("3")) {
				try {
					// saveBitmap throws IOException while bm is still null, which ends in the
					// failure toast below.
					saveBitmap(bm, imageName);
					// Both broadcasts ask the media system to pick up the new file; the scanned
					// path matches the folder and name saveBitmap writes.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://"
									+ Environment.getExternalStorageDirectory())));
					Uri savedImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "money8_image/" + imageName + ".png"));
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageUri));
					
					Toast toast=Toast.makeText(this, "保存到相册。", Toast.LENGTH_SHORT);    
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();    
					
				} catch (IOException e) {
					
					Toast toast=Toast.makeText(this, "保存失败。", Toast.LENGTH_SHORT);    
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();    
					
					e.printStackTrace();
				}
			}

			else if (type.equals("4")) {
				Uri uri = Uri.parse("tel:" + linkUrl);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}

			else if (type.equals("5")) {

				PreferenceHelper.getInstance().setWXType("void");
				webpage = new WXWebpageObject();
				webpage.webpageUrl = linkUrl;
				msg = new WXMediaMessage(webpage);
				msg.title = shareMsg;
				msg.description = "赚钱8";
				
				// The share request is sent from the download thread after the thumbnail arrives;
				// true selects the timeline scene.
				new DownThreadShareImage(shareImage, true).start();
				
				
				
			} else if (type.equals("6")) {
				Intent intent = new Intent(this, WBShareActivity.class);
				intent.putExtras(extras);
				
				startActivity(intent);
			}

			break;

		}

	}

	// 创建一个唯一的ID
	private String buildTransaction(final String type) {
		// Example: type "webpage" at 12345 ms gives "webpage12345"; a null type gives just
		// "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Encodes as PNG at quality 100; with needRecycle true the bitmap is recycled after encoding,
	 * so the caller must not draw it again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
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

	/**
	 * Writes bm as imgName.png into money8_image on external storage, creating the folder if it is
	 * absent; PNG is lossless, so the quality 50 has no effect.
	 */
	public void saveBitmap(Bitmap bm, String imgName) throws IOException {
		// 首先保存图片
		if (bm == null) {
			throw new IOException("the image has not been loaded");
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "money8_image");// 在SDcard上新建一个money8_image文件夹
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir, imgName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bm.compress(Bitmap.CompressFormat.PNG, 50, out)) {
				out.flush();
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	class DownThreadShareImage extends Thread {
		String mAddr;
		boolean isTimelineCb;

		DownThreadShareImage(String addr, boolean isTimeline) {
			mAddr = addr;
			isTimelineCb = isTimeline;
		}

		/**
		 * The thumbnail is recycled inside bmpToByteArray after encoding; any exception ends the
		 * thread silently and nothing is shared.
		 */
		public void run() {
			try {
				InputStream is = new URL(mAddr).openStream();
				thumb = BitmapFactory.decodeStream(is);
				is.close();

				msg.thumbData = bmpToByteArray(thumb, true);
				// The flag chooses the timeline scene or the one-to-one chat scene; both branches
				// otherwise build the same request.
				if (isTimelineCb) {
					req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
				} else {
					req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}
			} catch (Exception e) {
				return;
			}
		}
	}

}
