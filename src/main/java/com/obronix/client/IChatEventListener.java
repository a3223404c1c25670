/*
 * Callback contract for group-chat room events: a user joining or leaving a room, or declining an
 * invitation to it.
 */
package com.obronix.client;

/*
 * Chat Event Handler Interface
 */
public interface IChatEventListener {
	void MultiChat_Joined(String room, String from);
	void MultiChat_Left(String room, String from);
	void MultiChat_Declined(String room, String fromJID);
}
