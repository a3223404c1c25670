/*
 * Adapts a list of ChatMessage objects to a list view, one plain TextView row per message, aligned
 * by the message's direction; the list is read directly each time, never copied.
 */
package com.obronix;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the chat's messages one a row: the ones this user sent on the right, the received ones on
 * the left.
 */
public class ChattingAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference, so getCount, getItem and getView always see the caller's current list.
	 */
	private final List<ChatMessage> messages;

	public ChattingAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; text, padding and gravity are set
		// again every time, so no value from an earlier message is left behind.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ChatMessage message = messages.get(position);
		row.setText(message.getContent());
		row.setPadding(16, 8, 16, 8);
		// Only MESSAGE_TO (1) goes right; any other value, MESSAGE_FROM (0) included, goes left.
		row.setGravity(message.getDirection() == ChatMessage.MESSAGE_TO
				? Gravity.RIGHT : Gravity.LEFT);
		return row;
	}
}
