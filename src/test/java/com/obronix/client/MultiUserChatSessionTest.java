package com.obronix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.ChatJobsTest;
import com.velvivel.Wait;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * XMPPMultiUserChatSession against prosody: the peer (user2) has made and configured the room, so
 * the session's join succeeds (prosody makes a missing room on join and never answers
 * item_not_found, so the create branch is not reached here).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiUserChatSessionTest {

    @Test
    public void sessionJoinsUnderTheUsersNicknameAndSends() throws Exception {
        String room = "sessionroom@conference.server.example";
        SNSService.start(RuntimeEnvironment.getApplication());
        XMPPConnection peer = ChatJobsTest.peer();
        try {
            assertTrue(SNSService.getSnsService().login("127.0.0.1", "5222", "server.example", "user1", "user1", "user1pass"));
            MultiUserChat peerRoom = new MultiUserChat(peer, room);
            peerRoom.join("peer");
            peerRoom.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
            XMPPMultiUserChatSession session = new XMPPMultiUserChatSession(
                    new XMPPURI("user1@server.example/php", room, null));
            Wait.until("user1 in the room", () -> ChatJobsTest.has(peerRoom.getOccupants(), room + "/user1"));
            session.sendMessage("from the session");
            assertEquals("from the session", ChatJobsTest.nextBody(peerRoom));
        } finally {
            SNSService.stop();
            peer.disconnect();
        }
    }
}
