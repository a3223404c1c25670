package com.obronix.client;

/**
 * Receives invitations to a multi-user chat room; reason is free text.
 */
public interface IInvitationListener {
	/**
	 * @param room Room Jabber ID
	 * @param inviter  Inviter Jabber ID
	 * @param reason  Invitation text
	 */
	void onInvited(String room, String inviter, String reason);
}
