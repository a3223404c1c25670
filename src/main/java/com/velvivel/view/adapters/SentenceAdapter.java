/*
 * Binds text entries to collapsible rows: tapping a row's title bar shows or hides its contents
 * and swaps the arrow image and title background. Each bind resets a row to collapsed, except
 * position 4, which opens when faqType is non-empty. Contents have literal "\n" sequences turned
 * into line breaks. Entries of type 2 also show a date.
 */
package com.velvivel.view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivel.R;
import com.velvivel.model.entry.SentenceEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SentenceAdapter extends BaseAdapter {
	
	Context maincon;
	LayoutInflater Inflater;
	ArrayList<SentenceEntity> arSrc;
	int layout;
	String faqType;
	
	public SentenceAdapter(Context context, int layoutId, ArrayList<SentenceEntity> items, String faq){
		maincon = context;
		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = items;
		layout = layoutId;
		faqType = faq;
	}
	
	public int getCount() {	
		return arSrc.size();
	}

	public SentenceEntity getItem(int position) {
		return arSrc.get(position);
	}

	public long getItemId(int position) {	
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {			
			convertView = Inflater.inflate(layout, parent, false);
		}

		final View view = convertView;
		
		final TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		TextView txtDate = (TextView) view.findViewById(R.id.txt_date);
		final ImageView imgNext = (ImageView) view.findViewById(R.id.img_next);
		final TextView txtContents = (TextView) view.findViewById(R.id.txt_contents);
		
		final FrameLayout layTitle = (FrameLayout) view.findViewById(R.id.lay_title);
		final LinearLayout layContents = (LinearLayout) view.findViewById(R.id.lay_contents);
		
		// A new listener is attached on every bind, so a recycled view always toggles its current
		// row's views. The open state lives only in the views and is not kept per position.
		layTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(layContents.getVisibility() == View.VISIBLE)
				{
					layContents.setVisibility(View.GONE);
					imgNext.setBackgroundResource(R.drawable.next_1);
					layTitle.setBackgroundResource(R.color.C_f0f2f1);
				}
				else
				{
					layContents.setVisibility(View.VISIBLE);
					imgNext.setBackgroundResource(R.drawable.next_2);
					layTitle.setBackgroundResource(R.color.C_d8d9d8);
				}
			}
		});
		
		// The state is set explicitly on every bind because the converted view may still be
		// expanded from an earlier row. Only index 4 is auto-expanded, and only when faqType is
		// neither null nor "".
		if(faqType != null && !faqType.equals("") && position == 4)
		{
			layContents.setVisibility(View.VISIBLE);
			imgNext.setBackgroundResource(R.drawable.next_2);
			layTitle.setBackgroundResource(R.color.C_d8d9d8);
		}
		else
		{
			layContents.setVisibility(View.GONE);
			imgNext.setBackgroundResource(R.drawable.next_1);
			layTitle.setBackgroundResource(R.color.C_f0f2f1);
		}
		
		
		

		
		SentenceEntity entity = arSrc.get(position);
		
		txtTitle.setText(entity.getTitle());	
		// Replaces the two characters backslash and n with a real newline, so "Q\nA" sent with a
		// literal backslash displays on two lines.
		txtContents.setText(entity.getContents().replace("\\n", "\n"));
		
		// Only type 2 entries show a date. The value is parsed as "yyyy-MM-dd" and reformatted the
		// same way, so any text after the date part is dropped. A value that fails to parse shows
		// as empty.
		if(entity.getType() == 2)
		{
			txtDate.setVisibility(View.VISIBLE);
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
			Date insDate = null;
			try
			{
				insDate = formatter.parse(entity.getInsDate());
				
			}
			catch(Exception ex)
			{
				Log.e("datetime parse", ex.toString());
			}
			
			txtDate.setText(insDate == null ? "" : new SimpleDateFormat ("yyyy-MM-dd").format(insDate));
		}
		else
		{
			// Hidden explicitly because a recycled view may still show the date from a type 2 row.
			txtDate.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}
