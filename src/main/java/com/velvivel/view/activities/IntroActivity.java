package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;

import com.velvivel.controller.PreferenceHelper;

/**
 * The launcher: opens the advert list for a logged-in user, else the login screen, and closes.
 */
public class IntroActivity extends ParentsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceHelper.getInstance().isLogedIn()) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
