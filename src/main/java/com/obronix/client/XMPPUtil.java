package com.obronix.client;

public class XMPPUtil {

    // Nickname is the user's JID without the domain part
    public static String getNickname(XMPPURI muc)
    {
        // Drops everything from the first '@' on, so "user@host/res" gives "user"; a name without
        // '@' stays unchanged.
        return muc.getUser().replaceFirst("@.*", "");
    }

}
