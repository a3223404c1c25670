package com.velvivel.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean checked;
	private OnChangedListener listener;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheck(boolean checked) {
		this.checked = checked;
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
