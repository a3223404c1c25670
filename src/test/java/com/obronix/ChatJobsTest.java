/*
 * Drives the SNS chat screens under Robolectric while a second Smack connection acts as the other
 * user and checks what reaches the wire. Helpers fill the setup dialog, type a JID and press a
 * button, wait for the single posted notification and read subscription presences with a timeout.
 * Each test logs user1 in through the dialog, then checks room joining, invitations, group and
 * one-to-one chat, stored history and friend requests from both sides. Rosters on the server
 * outlive a run, so tests that depend on them empty them first, and the service and peer
 * connection are stopped after every test.
 */
package com.obronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obronix.client.SNSService;
import com.velvivel.R;
import com.velvivel.Wait;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCInviter;
import org.jivesoftware.smackx.packet.MUCUser;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SNS chat jobs against prosody (stubs/prosody on 127.0.0.1:5222), user1 in the app and user2
 * played by a plain Smack connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The app's occupant in this room shows under the nickname chatuser1, which the waits below
     * look for.
     */
    static final String ROOM = "myroom@conference.server.example";
    static final String PEER = "user2@server.example";
    private XMPPConnection peer;

    /**
     * Runs after every test, so the next one starts with SNSService stopped and no peer session
     * left in a room; peer stays null in tests that never connect it.
     */
    @After
    public void stop() {
        SNSService.stop();
        if (peer != null) {
            peer.disconnect();
        }
    }

    /** user2 with resource php, the one SNSService names in getJoinedRooms. */
    public static XMPPConnection peer() throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "server.example");
        // Security is disabled so the plain test connection to the local server needs no TLS.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login("user2", "user2pass", "php");
        // Manual mode stops Smack from answering subscription requests on the peer's behalf, so
        // the app's requests stay pending and the presences the app sends are what the peer's
        // collectors see.
        c.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
        return c;
    }

    /** The setup button and the settings dialog, as a user fills it in. */
    static void setup(SNSChatActivity a, String password) {
        // Clicking the setup button opens the dialog; idling the main looper lets it show before
        // getLatestDialog reads it.
        a.findViewById(R.string.weibosdk_demo_cancel_download_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.string.weibosdk_demo_test_webpage_url, R.string.weibosdk_demo_test_music_url,
                R.string.weibosdk_demo_test_video_url, R.string.weibosdk_demo_test_voice_url,
                R.string.weibosdk_demo_share_text_template};
        // Values pair with the field ids by index: host, port, service name, user and password.
        String[] values = {"127.0.0.1", "5222", "server.example", "user1", password};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) d.findViewById(ids[i])).setText(values[i]);
        }
        d.findViewById(R.string.weibosdk_demo_share_webpage_template).performClick();
        // The confirm click closes the dialog whether or not the login works, so callers read
        // SNSService.isStarted for the outcome.
        assertFalse(d.isShowing());
    }

    static SNSChatActivity loggedIn() {
        SNSChatActivity a = Robolectric.buildActivity(SNSChatActivity.class).setup().get();
        setup(a, "user1pass");
        assertTrue(SNSService.isStarted());
        return a;
    }

    /**
     * Several buttons act on the JID typed into this shared field, so it is filled first; idling
     * the looper afterwards lets posted work and toasts land before the caller checks.
     */
    static void button(Activity a, int id, String typed) {
        ((EditText) a.findViewById(R.string.weibosdk_demo_share_webpage_title)).setText(typed);
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void send(MainActivity chat, String text) {
        ((EditText) chat.findViewById(R.string.popup_ok)).setText(text);
        // Unlike button, no looper idle follows; the tests wait on what the peer receives instead.
        chat.findViewById(R.string.popup_del).performClick();
    }

    /**
     * The iterator is consumed as it is scanned, so every check needs a fresh one.
     */
    public static boolean has(Iterator<String> it, String s) {
        while (it.hasNext()) {
            if (it.next().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static String nextBody(MultiUserChat room) {
        // Messages without a body are skipped; nextMessage gives null after 5 seconds with
        // nothing, and the call on null then fails the test.
        for (Message m = room.nextMessage(5000); ; m = room.nextMessage(5000)) {
            if (m.getBody() != null) {
                return m.getBody();
            }
        }
    }

    /** The next subscription answer or request the peer gets (presence of being online skipped). */
    static Presence.Type nextSubscription(PacketCollector c) {
        // Available and unavailable presences are skipped; as with nextBody, a 5-second timeout
        // yields null and the call on it fails the test.
        for (Presence p = (Presence) c.nextResult(5000); ; p = (Presence) c.nextResult(5000)) {
            if (p.getType() != Presence.Type.available && p.getType() != Presence.Type.unavailable) {
                return p.getType();
            }
        }
    }

    /** Empties the rosters that earlier runs left on the server. */
    static void unfriend(XMPPConnection... cs) throws Exception {
        for (XMPPConnection c : cs) {
            // Each connection's entries are removed, then the loop waits for getEntryCount to
            // reach 0 before moving to the next connection.
            for (RosterEntry e : c.getRoster().getEntries()) {
                c.getRoster().removeEntry(e);
            }
            Wait.until("an empty roster", () -> c.getRoster().getEntryCount() == 0);
        }
    }

    /** The intent of the one notification posted, which is then cleared. */
    static Intent notified(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be present; cancelAll then clears it, so the next call
        // waits for a new one instead of returning this one again.
        Wait.until("a notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        nm.cancelAll();
        // The notification's PendingIntent is unwrapped to the Intent it would start, so the test
        // can build that activity itself.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void setupLogsInWithTheServiceNameAndStops() {
        SNSChatActivity a = Robolectric.buildActivity(SNSChatActivity.class).setup().get();
        setup(a, "wrongpass");
        // A wrong password leaves the service unstarted, and the same activity then accepts a
        // second setup with the right one.
        assertFalse(SNSService.isStarted());
        setup(a, "user1pass");
        // The login user is the full JID: user1 at the typed service name, with resource php.
        assertEquals("user1@server.example/php", SNSService.getLoginUser());
        // A second click on the setup button while logged in stops the service.
        a.findViewById(R.string.weibosdk_demo_cancel_download_weibo).performClick();
        assertFalse(SNSService.isStarted());
    }

    @Test
    public void roomButtonsBeforeSetupWithoutARoomAfterRecreationAndOnATakenNickname() throws Exception {
        // before setup, and before any room, the buttons do nothing; a taken nickname fails the join
        ActivityController<SNSChatActivity> c = Robolectric.buildActivity(SNSChatActivity.class).setup();
        button(c.get(), R.string.weibosdk_demo_share_to_weibo_title, "");
        setup(c.get(), "user1pass");
        button(c.get(), R.string.weibosdk_demo_share_from_weibo_title, "");
        button(c.get(), R.string.weibosdk_demo_share_default_text, PEER);
        peer = peer();
        MultiUserChat room = new MultiUserChat(peer, ROOM);
        // The peer takes Global.nickname first; submitting an empty form of type submit accepts
        // the new room's default configuration and unlocks it, so the app's join later meets a
        // taken nickname.
        room.create(Global.nickname);
        room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        // The join runs from a recreated activity, and the server's conflict error shows in the
        // toast.
        button(c.recreate().get(), R.string.weibosdk_demo_share_to_weibo_title, "");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("conflict"));
    }

    @Test
    public void roomInvitationsGroupChatAndQueries() throws Exception {
        SNSChatActivity a = loggedIn();
        SNSService svc = SNSService.getSnsService();
        peer = peer();
        // Collects normal messages carrying the muc#user x element: the invitation relayed by the
        // room and, later, the decline.
        PacketCollector muc = peer.createPacketCollector(new AndFilter(new MessageTypeFilter(Message.Type.normal),
                new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user")));
        button(a, R.string.weibosdk_demo_share_to_weibo_title, "");
        MultiUserChat room = new MultiUserChat(peer, ROOM);
        room.join("peer");
        Wait.until("user1 in the room", () -> has(room.getOccupants(), ROOM + "/chatuser1"));
        // getMemberCount is polled because it can lag the peer's join; getRoomInfo1 is read only
        // once the count is right.
        Wait.until("the peer counted", () -> svc.getMemberCount(ROOM) == 2);
        assertEquals(2, svc.getRoomInfo1(ROOM).getOccupantsCount());
        assertTrue(has(svc.getJoinedRooms(PEER), ROOM));

        // With the peer's JID typed, the invite button makes the room relay an invitation that
        // also holds the inviter element with user1's bare JID.
        button(a, R.string.weibosdk_demo_share_default_text, PEER);
        Message invite = (Message) muc.nextResult(5000);
        assertNotNull(((MUCUser) invite.getExtension("x", "http://jabber.org/protocol/muc#user")).getInvite());
        assertEquals("user1@server.example",
                ((MUCInviter) invite.getExtension("x", "http://php.sds.com/muc#inviter")).getInviter());

        // group chat: the invite button set type groupchat
        MainActivity chat = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(chat, "hello room");
        assertEquals("hello room", nextBody(room));
        room.sendMessage("hi all");
        // Item 0 is user1's own message, so the peer's reply is expected at index 1.
        ListView lines = chat.findViewById(R.string.loadmore_loadmore);
        Wait.until("the peer's line", () -> lines.getAdapter().getCount() == 2);
        assertEquals("hi all", ((ChatMessage) lines.getAdapter().getItem(1)).getContent());

        // The leave button takes user1 out of the room, which the occupant list then shows.
        button(a, R.string.weibosdk_demo_share_from_weibo_title, "");
        Wait.until("user1 gone", () -> !has(room.getOccupants(), ROOM + "/chatuser1"));

        room.invite("user1@server.example", "come back");
        // The invitation reaches the app as a notification whose intent opens GroupChatInvitation;
        // its accept button rejoins the room.
        Intent open = notified(a);
        assertEquals(GroupChatInvitation.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(GroupChatInvitation.class, open).setup().get()
                .findViewById(R.string.weibosdk_demo_has_installed_weibo).performClick();
        Wait.until("user1 back", () -> has(room.getOccupants(), ROOM + "/chatuser1"));

        room.invite("user1@server.example", "again");
        Robolectric.buildActivity(GroupChatInvitation.class, notified(a)).setup().get()
                .findViewById(R.string.weibosdk_demo_has_not_installed_weibo).performClick();
        // The decline goes to the peer, who sent the invitation, and names user1's full JID with
        // resource php.
        MUCUser.Decline decline = ((MUCUser) muc.nextResult(5000)
                .getExtension("x", "http://jabber.org/protocol/muc#user")).getDecline();
        assertEquals("user1@server.example/php", decline.getFrom());

        // an invitation without the server's inviter element names its inviter in muc#user
        Message plain = new Message("user1@server.example/php");
        MUCUser x = new MUCUser();
        x.setInvite(new MUCUser.Invite());
        x.getInvite().setFrom(PEER + "/php");
        plain.addExtension(x);
        // A conference-style invitation is added beside the muc#user one; with no inviter element,
        // the notification's "inviter" extra is the bare JID from the muc#user invite's from, the
        // peer's JID with /php dropped.
        plain.addExtension(new org.jivesoftware.smackx.GroupChatInvitation(ROOM));
        peer.sendPacket(plain);
        assertEquals(PEER, notified(a).getStringExtra("inviter"));

        svc.destroyRoom(ROOM);
        // Once the room is destroyed, getRoomInfo1 returns null.
        assertNull(svc.getRoomInfo1(ROOM));
        // Clearing user1's roster first means addFriend creates a fresh entry, so its group can be
        // checked.
        unfriend(svc.connection);
        svc.addFriend("Friends", PEER);
        // The entry and its group are waited for together, as the entry may exist before its group
        // is filled in.
        Wait.until("the roster item in its group", () -> svc.connection.getRoster().getEntry(PEER) != null
                && !svc.connection.getRoster().getEntry(PEER).getGroups().isEmpty());
        assertEquals("Friends", svc.connection.getRoster().getEntry(PEER).getGroups().iterator().next().getName());
    }

    @Test
    public void friendListChatAndFriendRequests() throws Exception {
        SNSChatActivity a = loggedIn();
        SNSService svc = SNSService.getSnsService();
        peer = peer();
        // Both rosters start empty, so the subscription exchange below begins from none.
        unfriend(svc.connection, peer);
        button(a, R.string.weibosdk_demo_share_to, PEER);
        a.findViewById(R.string.weibosdk_demo_toast_register_app_to_weibo).performClick();
        // Robolectric only records the started intent, so the test builds FriendList from it.
        FriendList friends = Robolectric.buildActivity(FriendList.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        ListView rows = friends.findViewById(R.string.clause);
        // Position 3 opens a popup whose label ends in 4, so labels count from one; its icon comes
        // from btn_back_selector.
        assertEquals(10, rows.getAdapter().getCount());
        rows.performItemClick(null, 3, 3);
        assertTrue(friends.popup.isShowing());
        assertEquals("친구 4", ((TextView) friends.popupview
                .findViewById(R.string.weibosdk_demo_share_webpage_desc)).getText().toString());
        assertEquals(R.drawable.btn_back_selector, shadowOf(((ImageView) friends.popupview
                .findViewById(R.string.weibosdk_demo_share_video_title)).getDrawable()).getCreatedFromResId());
        // The popup's close button hides it again.
        friends.popupview.findViewById(R.string.weibosdk_demo_share_voice_desc).performClick();
        assertFalse(friends.popup.isShowing());

        rows.performItemClick(null, 0, 0);
        // Row 0's chat button starts the chat screen, which is built from the intent FriendList
        // recorded.
        friends.popupview.findViewById(R.string.weibosdk_demo_app_url).performClick();
        MainActivity chat = Robolectric.buildActivity(MainActivity.class, shadowOf(friends).getNextStartedActivity())
                .setup().get();
        PacketCollector chats = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        send(chat, "hello peer");
        // Chat bodies go out as JSON with username and msg fields.
        JSONObject sent = new JSONObject(((Message) chats.nextResult(5000)).getBody());
        assertEquals("user1", sent.getString("username"));
        assertEquals("hello peer", sent.getString("msg"));
        Message m = new Message("user1@server.example/php", Message.Type.chat);
        m.setBody(new JSONObject().put("username", "user2").put("msg", "hi user1").toString());
        peer.sendPacket(m);
        ListView lines = chat.findViewById(R.string.loadmore_loadmore);
        Wait.until("the peer's line", () -> lines.getAdapter().getCount() == 2);
        assertEquals("hi user1", ((ChatMessage) lines.getAdapter().getItem(1)).getContent());
        // getHistory holds both directions in order: user1's message, then the peer's reply.
        List<JSONObject> history = svc.getHistory(PEER);
        assertEquals("hello peer", history.get(0).getString("msg"));
        assertEquals("hi user1", history.get(1).getString("msg"));
        svc.saveHistory("user3@server.example", new JSONObject().put("msg", "to another").toString());
        // History is kept per JID, so a save for another JID gives that JID one entry.
        assertEquals(1, svc.getHistory("user3@server.example").size());
        Message plain = new Message("user1@server.example/php", Message.Type.chat);
        plain.setBody("plain text");
        peer.sendPacket(plain);
        // A body that is not JSON still becomes a line, with the whole body as its content.
        Wait.until("the plain line", () -> lines.getAdapter().getCount() == 3);
        assertEquals("plain text", ((ChatMessage) lines.getAdapter().getItem(2)).getContent());

        // friend requests: the peer's, refused then accepted; then the app's own and its delete
        PacketCollector presences = peer.createPacketCollector(new PacketTypeFilter(Presence.class));
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("user1@server.example");
        peer.sendPacket(request);
        Intent open = notified(a);
        assertEquals(Subscription.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(Subscription.class, open).setup().get()
                .findViewById(R.string.weibosdk_demo_share_video_template).performClick();
        // The refuse button answers unsubscribed; the same request is then sent again and
        // accepted, answered with subscribed.
        assertEquals(Presence.Type.unsubscribed, nextSubscription(presences));
        peer.sendPacket(request);
        Robolectric.buildActivity(Subscription.class, notified(a)).setup().get()
                .findViewById(R.string.weibosdk_demo_share_music_template).performClick();
        assertEquals(Presence.Type.subscribed, nextSubscription(presences));
        // The app's own request button sends subscribe to the typed JID, and its delete button
        // then sends unsubscribe.
        button(a, R.string.weibosdk_demo_share_text_title, PEER);
        assertEquals(Presence.Type.subscribe, nextSubscription(presences));
        button(a, R.string.weibosdk_demo_share_image_title, PEER);
        assertEquals(Presence.Type.unsubscribe, nextSubscription(presences));
    }
}
