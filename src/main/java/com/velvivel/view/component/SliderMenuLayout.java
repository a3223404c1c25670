package com.velvivel.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The screen's content, which slides aside to show the side menu.
 */
public class SliderMenuLayout extends LinearLayout {

	private LinearLayout menu;
	private int page;

	public SliderMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * The menu lies under this layout, on the left; the right one stays as the screen left it.
	 */
	public void setBrotherLayout(LinearLayout menu, LinearLayout right) {
		this.menu = menu;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Page 0 covers the menu and hides it; page 1 shows it and moves the screen aside by its width.
	 */
	public void setPage(int page) {
		this.page = page;
		menu.setVisibility(page == 1 ? VISIBLE : GONE);
		setTranslationX(page == 1 ? menu.getLayoutParams().width : 0);
	}
}
