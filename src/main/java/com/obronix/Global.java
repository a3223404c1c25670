/*
 * Process-wide mutable chat settings shared by all screens: own id, peer, session type, room and
 * nickname.
 */
package com.obronix;

public class Global {
	public static String myJID = "user1@server.example";
	public static String yourJID = "user2@server.example";
	public static String type = "chat";
	public static String roomJID = "myroom@conference.server.example";
	public static String nickname = "chatuser1";
}
