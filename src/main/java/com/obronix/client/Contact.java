package com.obronix.client;

import android.net.Uri;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A chat contact named by an xmpp: URI.
 */
public class Contact {

    private final Uri uri;

    public Contact(Uri uri) {
        this.uri = uri;
    }

    /** The xmpp: URI of a JID, e.g. xmpp:user2@server.example/php. */
    public static Uri makeXmppUri(String jid) {
        return Uri.fromParts("xmpp", jid, null);
    }

    /** The contact's bare JID, without the resource. */
    public String getJID() {
        return StringUtils.parseBareAddress(uri.getSchemeSpecificPart());
    }
}
