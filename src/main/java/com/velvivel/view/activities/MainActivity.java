package com.velvivel.view.activities;

import android.os.Bundle;

public class MainActivity extends ParentsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showPopupOfPopupList() {
	}
}
