/*
 * Wraps one Smack MultiUserChat room on the shared SNSService connection. The constructor joins
 * the room named by the XMPPURI, using the user part before '@' as the nickname. If the server
 * reports the room missing, it creates the room instead. The send and listener methods then
 * delegate to that room.
 */
package com.obronix.client;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class XMPPMultiUserChatSession{

    private MultiUserChat multiUserChat = null;


    public XMPPMultiUserChatSession(XMPPURI muc) throws XMPPException {
        MultiUserChat m = new MultiUserChat(SNSService.getSnsService()
                .connection, muc.getRoom());
        String nickname = XMPPUtil.getNickname(muc);

        try
        {
            // Join without receiving any room history
            DiscussionHistory history = new DiscussionHistory();
            // A zero character limit requests no past messages; 60000 is the join reply timeout in
            // milliseconds.
            history.setMaxChars(0);
            m.join(nickname, muc.getRoomPassword(), history, 60000 );
        } catch (XMPPException e) {
            // Room does not exist yet: create it
            if ( e.getXMPPError() != null && XMPPError.Condition.item_not_found.toString().equals(e.getXMPPError().getCondition()) )
            {
                m.create(nickname);
                m.sendConfigurationForm(new Form(Form.TYPE_SUBMIT)); // instant room: unlocks it for others
            } else {
                // Any other failure propagates and no session is built, including one that carries
                // no XMPPError.
                throw e;
            }
        }

        // Assigned only after a join or create succeeds, so every constructed session holds a
        // room.
        multiUserChat = m;
    }


    protected void sendMessage(String message) throws XMPPException {
        multiUserChat.sendMessage(message);
    }


    protected void addMessageListener(PacketListener packetListener) {
        multiUserChat.addMessageListener(packetListener);
    }


    protected void removeMessageListener(PacketListener packetListener) {
        multiUserChat.removeMessageListener(packetListener);
    }


    public MultiUserChat getMultiUserChat()
    {
        return multiUserChat;
    }

}
