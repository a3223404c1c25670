/*
 * Carries the inviter element a server adds to room invitations, under its own namespace;
 * getElementName and getNamespace identify it, which lets the invitation's receiver look it up
 * with getExtension("x", namespace), and toXML writes it back out.
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The server's note of who sent a room invitation:
 * &lt;x xmlns="http://php.sds.com/muc#inviter"&gt;&lt;inviter&gt;bare JID&lt;/inviter&gt;&lt;/x&gt;.
 */
public class MUCInviter implements PacketExtension {

    private String inviter;

    public String getElementName() {
        return "x";
    }

    public String getNamespace() {
        return "http://php.sds.com/muc#inviter";
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        // With no inviter set, toXML writes an empty x element; the value is XML-escaped, so
        // characters such as & or < in a JID stay inside the inviter element.
        if (inviter != null) {
            buf.append("<inviter>").append(StringUtils.escapeForXML(inviter)).append("</inviter>");
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
