/*
 * Base activity that takes chat text and room events from the shared SNSService and replays them
 * through a Handler to abstract hooks that subclasses implement. Each event goes through
 * addMessage, addGroupChatMessage or the registered IChatEventListener. Its strings are wrapped in
 * a ChatMsg and posted to mChatHandler, which picks the hook by type code. onCreate adds a fresh
 * listener to the service, and also sets this activity as the UI activity if the service is
 * started. onDestroy removes that same listener.
 */
package com.obronix.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class SnsActivity extends Activity {
	/**
	 * Values for Message.what: mChatHandler sends 1 to receiveMessage and 2 to 4 to onJoin,
	 * onLeave and onDecline.
	 */
	private static final int TYPE_CHAT = 1;
	private static final int TYPE_JOIN = 2;
	private static final int TYPE_LEAVE = 3;
	private static final int TYPE_DECLINE = 4;
	
	/**
	 * Each instance's own: one activity's onDestroy leaves the others as they are.
	 */
	private boolean isActive = false;

	private SNSService snsSvc = SNSService.getSnsService();
	private IChatEventListener listener = null;
	
	/**
	 * Carries one event's three strings through the Handler. For room events, jid holds the room,
	 * name holds the user and message is empty.
	 */
	private class ChatMsg {
		public String jid;
		public String name;
		public String message;
		public ChatMsg(String cjid, String cname, String msg) {
			this.jid = cjid;
			this.name = cname;
			this.message = msg;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * the hooks run there rather than on the caller's thread. A what value outside 1 to 4 is
	 * ignored.
	 */
	Handler mChatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every sender in this class sets obj to a ChatMsg, so the cast comes before the type
			// check.
			ChatMsg cm = (ChatMsg)msg.obj;
			if (msg.what == TYPE_CHAT) 
				receiveMessage(cm.jid, cm.name, cm.message);
			else if (msg.what == TYPE_JOIN)
				onJoin(cm.jid, cm.name);
			else if (msg.what == TYPE_LEAVE)
				onLeave(cm.jid, cm.name);
			else if (msg.what == TYPE_DECLINE)
				onDecline(cm.jid, cm.name);
		}
	};
	
	public abstract void receiveMessage(String fromJid, String name, String message);
	public abstract void onJoin(String room, String joined);
	public abstract void onLeave(String room, String left);
	public abstract void onDecline(String room, String decline);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		// The listener below is added whether or not the service has started; only the UI-activity
		// hookup depends on it.
		if(SNSService.isStarted()) {
			// Setup the UI main activity
			snsSvc.setUIActivity(this);
		}
		registerChatEventListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
		// Removes the instance created in the latest onCreate; registerChatEventListener builds a
		// new one each time.
		snsSvc.removeChatEventListener(listener);
	}
	
	public boolean IsActive() {
		return isActive;
	}
	
	/**
	 * Get chat message from service, put it into message queue.
	 */
	public void addMessage(String fromJid, String name, String message) {
		// addGroupChatMessage builds the same TYPE_CHAT message, so both paths reach
		// receiveMessage. For room chat, that hook gets a room JID and nickname instead of a
		// sender JID and name.
		Message mesg = new Message();
		mesg.what = TYPE_CHAT;
		mesg.obj = new ChatMsg(fromJid, name, message);
		if (mChatHandler != null) {
			mChatHandler.sendMessage(mesg);
		}
	}
	
	/**
	 * Get chat message from user in group chat room, put it into message queue.
	 */
	public void addGroupChatMessage(String roomJid, String nickname, String message) {
		Message mesg = new Message();
		mesg.what = TYPE_CHAT;
		mesg.obj = new ChatMsg(roomJid, nickname, message);
		if (mChatHandler != null) {
			mChatHandler.sendMessage(mesg);
		}
	}

	/**
	 * Shared by the three listener callbacks; the empty message text is not passed to onJoin,
	 * onLeave or onDecline.
	 */
	private void addNotiMessage(int what, String room, String user) {
		Message mesg = new Message();
		mesg.what = what;
		mesg.obj = new ChatMsg(room, user, "");
		if (mChatHandler != null) {
			mChatHandler.sendMessage(mesg);
		}
	}
	
	/*
	 * Setup Notification listener to receive noti message
	 */
	private void registerChatEventListener() {
		// Each callback logs, then forwards its room and user to addNotiMessage with its own type
		// code.
		listener = new IChatEventListener() {
			@Override
			public void MultiChat_Joined(String room, String from) {
				Log.d("chat", "get Joined room=" + room + ", from=" + from);
				addNotiMessage(TYPE_JOIN, room, from);
			}

			@Override
			public void MultiChat_Left(String room, String from) {
				Log.d("chat", "get Left room=" + room + ", participant=" + from);
				addNotiMessage(TYPE_LEAVE, room, from);
			}
			@Override
			public void MultiChat_Declined(String room, String fromJID) {
				Log.d("chat", "get Reject room=" + room);
				addNotiMessage(TYPE_DECLINE, room, fromJID);
			}
		};

		// This runs on every onCreate; onDestroy removes the listener.
		snsSvc.addChatEventListener(listener);
	}
}
