/*
 * Shows a fixed list of ten friend rows and, when a row is tapped, fills a popup with that row's
 * name and icon. onCreate builds the item list, hands it to MyListAdapter, prepares the popup view
 * and wires its close and chat buttons before it registers the row click listener that opens the
 * popup. The popup, its view and the item list are fields shared by onCreate and the click
 * listener, so the listener relies on onCreate having run first. The chat button starts
 * MainActivity without changing anything in Global, so the chat uses whatever peer Global already
 * holds.
 */
package com.obronix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvivel.R;

import java.util.ArrayList;

public class FriendList extends Activity{

	ArrayList<MyItem> arItem;
	ListView MyList;
	PopupWindow popup;
	LinearLayout linear;
	View popupview;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		// Every row uses the same drawable and only the label differs; list order is the order
		// rows appear and the index the click listener reads back.
		arItem = new ArrayList<MyItem>();
	        
	    MyItem mi = new MyItem(R.drawable.btn_back_selector,"친구 1");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 2");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 3");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 4");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 5");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 6");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 7");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 8");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 9");
	    arItem.add(mi);
	    mi = new MyItem(R.drawable.btn_back_selector,"친구 10");
	    arItem.add(mi);
	    
	    // The row layout passed here is the same layout this activity uses for its own content
	    // view; the adapter inflates it once for each new row.
	    MyListAdapter MyAdapter = new MyListAdapter(this,R.layout.first,arItem);
	    MyList = (ListView) findViewById(R.string.clause);
	    MyList.setAdapter(MyAdapter);
	   
	    LayoutInflater inflater = 
		         (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    linear = (LinearLayout) findViewById(R.string.hello);
	    // The popup content is inflated without a parent, so its buttons and fields must be found
	    // through popupview, not through the activity.
	    popupview = View.inflate(this, R.layout.listview2, null);
	    		    
	    // Width 500 and height 200 are pixels, and the final true makes the popup focusable.
	    popup = new PopupWindow(popupview,500,200 , true);
	    popup.dismiss();
	    
		MyList.setOnItemClickListener(mItemClickListener);
		
		ImageButton btnclose = (ImageButton)popupview.findViewById(R.string.weibosdk_demo_share_voice_desc);
		btnclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		Button btnChat = (Button)popupview.findViewById(R.string.weibosdk_demo_app_url);
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FriendList.this,MainActivity.class);		
				startActivity(i);
			}
		});
	 }
	 
	    /**
	     * Field initialisers run before onCreate, so this listener already exists when onCreate
	     * registers it; position indexes arItem directly because the adapter maps rows one to one
	     * onto that list.
	     */
	    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() 
    {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) 
		{
			
			System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
			
			popup.showAtLocation(linear, Gravity.NO_GRAVITY,0,1000);
			popup.showAsDropDown(MyList);
			
			// The fields are set on the same popupview the popup displays, so each tap overwrites
			// the previous friend's name and icon.
			TextView tvSelect = (TextView)popupview.findViewById(R.string.weibosdk_demo_share_webpage_desc);
			tvSelect.setText(arItem.get(position).Name);
			ImageView imgSelect = (ImageView)popupview.findViewById(R.string.weibosdk_demo_share_video_title);
			imgSelect.setImageResource(arItem.get(position).Icon);
		}
    };
	 
	/**
	 * Holds a drawable resource id and a label for one row.
	 */
	class MyItem{
		int Icon;
		String Name;
		
		MyItem(int aIcon,String aName){
			Icon = aIcon;
			Name = aName;
		}
	}
	/**
	 * Adapts a list of MyItem to rows; item ids are the positions themselves, and getItem returns
	 * the label rather than the MyItem.
	 */
	class MyListAdapter extends BaseAdapter{
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<MyItem> arSrc;
		int layout;
		
		public MyListAdapter(Context context,int alayout,ArrayList<MyItem> aarSrc){
			maincon = context;
			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}
		
		@Override
		public int getCount() {
			return arSrc.size();
		}

		@Override
		public String getItem(int position) {
			return arSrc.get(position).Name;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is and only its image and text are rewritten, so any
			// field set for one row must be set again here for every position.
			if (convertView == null){
				convertView = Inflater.inflate(layout, parent,false);
			}
			
			ImageView img = (ImageView)convertView.findViewById(R.string.find_password);
			img.setImageResource(arSrc.get(position).Icon);
			TextView txt = (TextView)convertView.findViewById(R.string.weibosdk_demo_is_support_sdk);
			txt.setText(arSrc.get(position).Name);
			
			return convertView;
		}
	}
}
