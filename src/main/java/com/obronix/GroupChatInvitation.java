/*
 * Asks the user to accept or decline a group chat invitation passed in through the launching
 * Intent. onCreate copies the intent's type and room into Global, overwriting both the peer and
 * the room entries, and MyOnClickListener then calls SNSService with the stored room before
 * closing the screen.
 */
package com.obronix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velvivel.R;
import com.obronix.client.SNSService;

public class GroupChatInvitation extends Activity {

	private String mContact;
	private MyOnClickListener mClickListener = new MyOnClickListener();
	private SNSService snsSvc = SNSService.getSnsService();
	private String room = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		findViewById(R.string.weibosdk_demo_has_installed_weibo).setOnClickListener(mClickListener);
		findViewById(R.string.weibosdk_demo_has_not_installed_weibo).setOnClickListener(mClickListener);
		
		// Later screens reading Global see these values; a missing extra stores null.
		Global.type = getIntent().getStringExtra("type");
		room = getIntent().getStringExtra("room");
		Global.yourJID = room;
		Global.roomJID = room;
		
		Log.d("chat", "GroupChatInvitation: type="+Global.type+", room="+room);
	}
 

	private class MyOnClickListener implements View.OnClickListener
	{

		public MyOnClickListener()
		{
		}

		@Override
		public void onClick(View v)
		{
			// When the type is not groupchat neither service call runs, but the screen still
			// finishes.
			if( Global.type != null && Global.type.equalsIgnoreCase("groupchat")) {
				switch( v.getId() ) {
				case R.string.weibosdk_demo_has_installed_weibo:
					snsSvc.acceptGroupChatInvitation(room, Global.nickname);
					break;
				case R.string.weibosdk_demo_has_not_installed_weibo:
					// The inviter comes from the intent extra and the decline reason is fixed.
					snsSvc.refuseGroupChatInvitation(room, getIntent().getStringExtra("inviter"), "I'm busy now");
					break;
				}
			}
			GroupChatInvitation.this.finish();
		}
	}
}
