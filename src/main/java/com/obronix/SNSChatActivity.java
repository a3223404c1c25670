/*
 * Control screen that starts or stops SNSService and sends chat commands for the id typed in one
 * text field. On its first press the setup button starts the service, registers the screens shown
 * for group invitations and friend requests, adds a logging invitation listener and opens
 * SettingsDialog for login; when the service is already started it stops the service instead.
 * Every other button posts its work to mHandler, and each posted task returns at once while the
 * service is not started. These tasks write Global.type, roomJID and yourJID, which MainActivity
 * later reads when sending.
 */
package com.obronix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvivel.R;
import com.obronix.client.IInvitationListener;
import com.obronix.client.SNSService;

public class SNSChatActivity extends Activity {
	Button btn_FirendList;
	SettingsDialog mDialog;
	/**
	 * The Handler is created with the activity on the main thread, so posted tasks run on that
	 * thread after the current click returns.
	 */
	protected Handler mHandler = new Handler();
	private SNSService snsSvc = SNSService.getSnsService();
 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		
		Button setup = (Button) this.findViewById(R.string.weibosdk_demo_cancel_download_weibo);
		setup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if( !SNSService.isStarted() ) {
					Log.d("chat", "start SNS Service where SNSChatActivity.onCreate");
					SNSService.start(SNSChatActivity.this);
					// snsSvc is also taken when the activity is made, for a service started before it.
					snsSvc = SNSService.getSnsService();
					
					/* launch GroupChatInvitation when a group chat invitation came */
					snsSvc.registerGroupChatRequest(GroupChatInvitation.class, R.drawable.btn_box_faq_selector, "대화방 참여 메시지 도착");
					/* launch Subscription when a friend request came */
					snsSvc.registerFriendRequest(Subscription.class, R.drawable.btn_box_faq_selector, "친구 요청 메시지 도착");	
					
					// this listener only logs; the service calls it on every room invitation
					IInvitationListener il = new IInvitationListener() {
						public void onInvited(String roomJID, String fromJID, String toJID) {
							Log.d("chat", "get onInvited: from="+fromJID+", to="+toJID);
						}
					};
					snsSvc.addInvitationListener(il);
					
					// Created only after SNSService.start, since SettingsDialog reads
					// getSnsService when it is constructed.
					mDialog = new SettingsDialog(SNSChatActivity.this);
							
					// Posting defers showing the dialog until this click handler has returned.
					mHandler.post(new Runnable() { 
						public void run() { 
							mDialog.show();
						} 
					}); 

				} else
					SNSService.stop();
			}
		});
		
		btn_FirendList = (Button)SNSChatActivity.this.findViewById(R.string.weibosdk_demo_toast_register_app_to_weibo);
		btn_FirendList.setOnClickListener(new btn_ToFriendOnClickListener());

		final EditText et1;
		et1 = (EditText) this.findViewById(R.string.weibosdk_demo_share_webpage_title);
		
		Button bn = (Button) this.findViewById(R.string.weibosdk_demo_share_to_weibo_title);
		bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.post(new Runnable() {				
					public void run() { 
						if (!SNSService.isStarted()) return; // no action before setup
						// Resets the room to the fixed id before creating and joining it,
						// replacing any room an invitation stored in Global.
						Global.roomJID = "myroom@conference.server.example";
						String room = Global.roomJID;
						snsSvc.createGroupChat(room);
						snsSvc.joinGroupChat(room, Global.nickname);
					}
				});
			}
		});
		bn = (Button) this.findViewById(R.string.weibosdk_demo_share_default_text);
		bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.post(new Runnable() {				
					public void run() { 
						if (!SNSService.isStarted()) return;
						// Invites the typed id to the current room and marks the session type as
						// groupchat.
						snsSvc.inviteGroupChat(Global.roomJID, et1.getText().toString());
						Global.type = "groupchat";
					}
				});
			}
		});
		bn = (Button) this.findViewById(R.string.weibosdk_demo_share_from_weibo_title);
		bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.post(new Runnable() {				
					public void run() { 
						if (!SNSService.isStarted()) return;
						// Leaving also sets the type to groupchat before the leave call.
						Global.type = "groupchat";
						snsSvc.leaveGroupChat(Global.roomJID, Global.nickname);
					}
				});
			}
		});

		bn = (Button) this.findViewById(R.string.weibosdk_demo_share_to);
		bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.post(new Runnable() {				
					public void run() { 
						if (!SNSService.isStarted()) return;
						// Stores the typed id as the one-to-one peer, which MainActivity sends to
						// afterwards.
						Global.yourJID = et1.getText().toString();
						Global.type = "chat";
						snsSvc.createChat(Global.yourJID);
					}
				});
			}
		});
		bn = (Button) this.findViewById(R.string.weibosdk_demo_share_text_title);
		bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.post(new Runnable() {				
					public void run() { 
						if (!SNSService.isStarted()) return;
						// The typed id is passed on as it is, including an empty string; the
						// delete button below does the same.
						snsSvc.inviteFriend(et1.getText().toString());
					}
				});
			}
		});
		bn = (Button) this.findViewById(R.string.weibosdk_demo_share_image_title);
		bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.post(new Runnable() {				
					public void run() { 
						if (!SNSService.isStarted()) return;
						snsSvc.deleteFriend(et1.getText().toString());
					}
				});
			}
		});
	}

	/**
	 * Opens FriendList from the friend list button.
	 */
	public class btn_ToFriendOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(SNSChatActivity.this,FriendList.class);
							SNSChatActivity.this.startActivity(i);
		}
	}

}
