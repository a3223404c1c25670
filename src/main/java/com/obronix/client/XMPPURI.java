package com.obronix.client;

/**
 * What joining a chat room needs: the user, the room's JID and the room's password.
 */
public class XMPPURI {

    private final String user;
    private final String room;
    private final String roomPassword;

    public XMPPURI(String user, String room, String roomPassword) {
        this.user = user;
        this.room = room;
        this.roomPassword = roomPassword;
    }

    public String getUser() {
        return user;
    }

    public String getRoom() {
        return room;
    }

    /** The room's password, or null for a room without one. */
    public String getRoomPassword() {
        return roomPassword;
    }
}
