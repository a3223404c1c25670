/*
 * Binds a list of AdvertEntity to rows showing a title, a type label, a start-end time range, a
 * price and an image. For the image, getView first looks for a file named like the URL's last path
 * segment in the app's files directory and uses that path when it exists. It then asks
 * AsyncImageLoader for a drawable and shows a default image when none is returned. The
 * asynchronous callback finds the target view by the tag set just before the load. The
 * DownThread/mAfterDown pair writes a downloaded bitmap into the imgAdvert field, which always
 * holds the image view of the most recently bound row.
 */
package com.velvivel.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivel.R;
import com.velvivel.model.entry.AdvertEntity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdvertAdapter extends BaseAdapter {
	
	Context maincon;
	LayoutInflater Inflater;
	ArrayList<AdvertEntity> arSrc;
	int layout;
	
	private AsyncImageLoader asyncImageLoader;
	
	public AdvertAdapter(Context context, int layoutId, ArrayList<AdvertEntity> items){
		maincon = context;
		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = items;
		layout = layoutId;
		// One loader per adapter, shared by every row it binds.
		asyncImageLoader = new AsyncImageLoader();
	}
	
	
	public int getCount() {	
		return arSrc.size();
	}

	public AdvertEntity getItem(int position) {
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
		
		// imgAdvert is a field rather than a local, so each bind overwrites it with the current
		// row's image view.
		imgAdvert = (ImageView) view.findViewById(R.id.img_advert);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		
		TextView txtType = (TextView) view.findViewById(R.id.txt_type);
		TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
		TextView txtPrice = (TextView) view.findViewById(R.id.txt_price);
		
		AdvertEntity entity = arSrc.get(position);
		
		txtTitle.setText(entity.getTitle());		
		
		int type = entity.getType();
		String strType = "";
		
		// Type codes 1 to 6 map to labels; any other value leaves the label empty.
		switch (type) {
		case 1:
			strType = "Time";
			break;
		case 2:
			strType = "Web";
			break;
		case 3:
			strType = "Coupon";
			break;

		case 4:
			strType = "Tel";
			break;
		case 5:
			strType = "Wechat";
			break;
		case 6:
			strType = "Weibo";
			break;

		default:
			break;
		}
		
		txtType.setText(strType);
		
		// Both times must be in "yyyy-MM-dd HH:mm" form, but only the clock part is shown. For
		// example, start 09:30 and end 18:00 display as "09:30-18:00". If either time fails to
		// parse, the field is empty.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		Date startTime = null;
		Date endTime = null;
		try
		{
			startTime = formatter.parse(entity.getStartTime());
			endTime = formatter.parse(entity.getEndTime());
			
		}
		catch(Exception ex)
		{
			Log.e("datetime parse", ex.toString());
		}
		
		txtTime.setText(startTime == null || endTime == null ? "" : new SimpleDateFormat ("HH:mm").format(startTime) + "-" + new SimpleDateFormat ("HH:mm").format(endTime));
		// The price is shown with the yuan suffix 元, e.g. 12.5 becomes "12.5元".
		txtPrice.setText(String.valueOf(entity.getUnitePrice()) + "元");
			
		// Appending "" turns a null image into the string "null" rather than throwing.
		String imageUrl = entity.getImage() + "";
		// Takes the text after the last slash, e.g. ".../img/b.jpg" gives "b.jpg". With no slash,
		// idx is -1 and the whole string is used.
		int idx = imageUrl.lastIndexOf('/');
		String localimage = imageUrl.substring(idx + 1);
		
    	String path = Environment.getDataDirectory().getAbsolutePath();
    	
    	path = path + "/data/com.velvivel/files/" + localimage;
    	
    	File f = new File(path);
    	
    	// A cached copy in the app's private files directory replaces the remote URL as the load
    	// key.
    	if(f.exists())
    	{
    		imageUrl = path;
    	}
		
		// The tag must be set before loading: the callback looks the view up by this key and skips
		// it when the recycled row now carries a different tag.
		imgAdvert.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) view.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		// A null return shows the default image; otherwise the returned drawable is set
		// immediately.
		if (cachedImage == null) {
			imgAdvert.setImageResource(R.drawable.default_bg);
		} else {
			imgAdvert.setImageDrawable(cachedImage);
		}
 
		return convertView;
	}

	ImageView imgAdvert;
	/**
	 * Downloads and decodes the bitmap at mAddr on its own thread, then hands it to mAfterDown.
	 * Any exception, including a failed download or decode, is silently dropped.
	 */
	class DownThread extends Thread
	{
		String mAddr;
		DownThread(String addr)
		{mAddr = addr;}
		public void run()
		{
			try{
			InputStream is = new URL(mAddr).openStream();
			Bitmap bit = BitmapFactory.decodeStream(is);
			
			 is.close();
			 
			 Message message = mAfterDown.obtainMessage();
			 message.obj = bit;
			 mAfterDown.sendMessage(message);
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the adapter, so
	 * handleMessage runs there, not on DownThread.
	 */
	Handler mAfterDown = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bitmap bit = (Bitmap)msg.obj;
			imgAdvert.setImageBitmap(bit);					
		}
	};
}
