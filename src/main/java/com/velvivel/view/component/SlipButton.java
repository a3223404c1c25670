package com.velvivel.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvivel.R;

/**
 * An on/off switch drawn from the btn_on and btn_off pictures. setCheck sets it; a tap flips it
 * and tells the OnChangedListener the new state.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean checked;
	private OnChangedListener listener;
	private Bitmap bmpOn;
	private Bitmap bmpOff;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bmpOn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_on);
		bmpOff = BitmapFactory.decodeResource(getResources(), R.drawable.btn_off);
	}

	/** Sets the state without telling the listener. */
	public void setCheck(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(checked ? bmpOn : bmpOff, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	/** The finger lifting ends a tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			performClick();
		return true;
	}

	/** Flips the state and tells the listener. */
	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null)
			listener.OnChanged(checked);
		return super.performClick();
	}
}
