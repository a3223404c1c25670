package com.velvivel.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The screen's content, which slides aside to show the side menu.
 */
public class SliderMenuLayout extends LinearLayout {

	private LinearLayout menu;
	private LinearLayout right;
	private int page;

	public SliderMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setBrotherLayout(LinearLayout menu, LinearLayout right) {
		this.menu = menu;
		this.right = right;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
