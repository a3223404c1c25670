package com.velvivel.view.activities;

import android.os.Bundle;

public class WBShareActivity extends ParentsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
