/*
 * Runs one chat conversation: typed text goes out through SNSService as a one-to-one or room
 * message depending on Global.type, and incoming messages arrive through receiveMessage. Both
 * directions append a ChatMessage to the shared messages list, refresh ChattingAdapter, and save a
 * JSON history record keyed by the peer or room id. The peer, room and own ids are read from
 * Global at send time, so the screen that launches this one must set them first.
 */
package com.obronix;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velvivel.R;
import com.obronix.client.SNSService;
import com.obronix.client.SnsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SnsActivity {
    protected static final String TAG = "MainActivity";
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private ListView chatHistoryLv;
    private Button sendBtn;
    private EditText textEditor;
    private ChattingAdapter chatHistoryAdapter;

	private SNSService snsSvc = SNSService.getSnsService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before the content is set, and the custom title layout
        // can only be applied after setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_list_item);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.feedback);

        chatHistoryLv = (ListView) findViewById(R.string.loadmore_loadmore);
        setAdapterForThis();
        sendBtn = (Button) findViewById(R.string.popup_del);
        textEditor = (EditText) findViewById(R.string.popup_ok);
        sendBtn.setOnClickListener(l);

        // initMessages only logs stored history and adds nothing to messages, so the list starts
        // empty.
        initMessages();
    }

    private void setAdapterForThis() {
        chatHistoryAdapter = new ChattingAdapter(this, messages);
        chatHistoryLv.setAdapter(chatHistoryAdapter);
    }

    private void initMessages() {
		// A null result from getHistory is treated as no history.
		List<JSONObject> jl = snsSvc.getHistory(Global.yourJID);
		if (jl != null) {
			for (int i=0; i<jl.size(); i++) {
				JSONObject j = jl.get(i);
				Log.d("chat", "init : "+j.toString());
			}
		}
    }

    /**
     * Calendar.HOUR runs 0 to 11 and neither part is padded, so five past noon yields "0:5 PM".
     */
    private String getTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        String apm;
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            apm = "AM";
        } else {
            apm = "PM";
        }
        return hour + ":" + minute + " " + apm;
    }

	/**
	 * Keys of each saved history record; dir is 0 for sent and 1 for received, as passed by
	 * sendMessage and receiveMessage.
	 */
	private static final String H_JID 		= "jid";
	private static final String H_DIR 		= "dir";
	private static final String H_MESSAGE	= "msg";
	private static final String H_NAME 		= "name";
	private static final String H_TIME		= "time";
	
	/**
	 * On a JSON error the returned record is null.
	 */
	private JSONObject makeHistory(int dir, String jid, String msg, String toName, String time)
	{
		JSONObject j = new JSONObject();
		try {
			j.put(H_JID, jid);
			j.put(H_DIR, dir);
			j.put(H_MESSAGE, msg);
			j.put(H_NAME, toName);
			j.put(H_TIME, time);
		} catch (JSONException e) {
			e.printStackTrace();
			j = null;
		}
		return j;
	}
	
	private void saveMyHistory(int dir, String jid, String time, String name, String msg)
	{
		JSONObject j = makeHistory(dir, jid, msg, name, time);
		snsSvc.saveHistory(jid, j.toString());
	}
	
	private void sendMessage(String sendStr) {
		// For a type other than chat or groupchat nothing is sent or saved, yet the message is
		// still added to the list below.
		if (Global.type.equalsIgnoreCase("chat")) {
			snsSvc.sendChatMessage(Global.yourJID, sendStr);
			// For a one-to-one chat the peer id serves as both key and name; for a room the room
			// id fills both.
			saveMyHistory(0, Global.yourJID, getTime(), Global.yourJID, sendStr);
		} else if (Global.type.equalsIgnoreCase("groupchat")) {
			// Room messages carry the sender's own id as well as the room id.
			snsSvc.sendGroupChatMessage(Global.myJID, Global.roomJID, sendStr);
			saveMyHistory(0, Global.roomJID, getTime(), Global.roomJID, sendStr);
		}
		messages.add(new ChatMessage(ChatMessage.MESSAGE_TO, sendStr));
		chatHistoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Overrides the SnsActivity hook; the record is keyed by the sender's id and uses direction 1
	 * for received.
	 */
	@Override
	public void receiveMessage(String fromJid, String fromName, String message)
	{
		Log.d("chat", "recv message: from="+fromName+", msg="+message);
        messages.add(new ChatMessage(ChatMessage.MESSAGE_FROM, message));
        chatHistoryAdapter.notifyDataSetChanged();
		saveMyHistory(1, fromJid, getTime(), fromName, message);
	}

    private View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == sendBtn.getId()) {
                String str = textEditor.getText().toString();
                if (str != null) {
                    // Trims surrounding spaces, then removes every carriage return, tab, newline
                    // and form feed, so "hi\nthere" is sent as "hithere"; text left empty is not
                    // sent, but the editor is cleared either way.
                    String sendStr = str.trim().replaceAll("\r", "")
                            .replaceAll("\t", "").replaceAll("\n", "")
                            .replaceAll("\f", "");
                    if (!sendStr.equals("")) {
                        sendMessage(sendStr);
                    }
                }

                // clear
                textEditor.setText("");
            }
        }
    };
	/**
	 * Room join, leave and decline events are ignored by this screen.
	 */
	@Override
	public void onJoin(String room, String participant) {
	}

	@Override
	public void onLeave(String room, String participant) {
	}

	@Override
	public void onDecline(String room, String fromJID) {
	}

}
