package com.velvivel.view.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.service.CommonMethod;
import com.velvivel.view.component.SliderLockLayout;

/**
 * The lock screen: the current advert's picture behind the slider, the advert's price beside its
 * side of the slider. Dragging the knob right unlocks; left opens the advert (SliderLockLayout).
 */
public class LockScreenActivity extends ParentsActivity {

	private SliderLockLayout layUnLock;
	private TextView txtLeftMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown over the system's keyguard, as it opens while the screen is off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		View root = getLayoutInflater().inflate(R.layout.lock_screen, null);
		setContentView(root);

		// The local copy of the current advert's picture, saved by CommonMethod.requestAdverts.
		String image = PreferenceHelper.getInstance().getCurrentImageName() + "";
		Bitmap bm = BitmapFactory.decodeFile(CommonMethod.getFilesPath() + image.substring(image.lastIndexOf('/') + 1));
		if (bm != null)
			root.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
		else
			root.setBackgroundResource(R.drawable.default_bg);

		// lock_screen also holds com.obronix.SettingsDialog's server fields: not shown here.
		((View) findViewById(R.string.weibosdk_demo_test_webpage_url).getParent().getParent()).setVisibility(View.GONE);

		layUnLock = (SliderLockLayout) findViewById(R.id.lay_un_lock);
		layUnLock.setLockView((FrameLayout) findViewById(R.id.lay_lock));
		txtLeftMoney = (TextView) findViewById(R.id.txt_left_money);
		txtLeftMoney.setText(PreferenceHelper.getInstance().getCurrentPrice() + "元");
	}
}
