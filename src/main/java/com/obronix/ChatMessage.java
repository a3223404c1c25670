package com.obronix;

/**
 * One message on the chat screen.
 */
public class ChatMessage {
	/** The direction of a message this user sent. */
	public static final int MESSAGE_TO = 1;
	/** The direction of a message this user received. */
	public static final int MESSAGE_FROM = 0;

	private final int direction;
	private final String content;

	public ChatMessage(int direction, String content) {
		this.direction = direction;
		this.content = content;
	}

	public int getDirection() {
		return direction;
	}

	public String getContent() {
		return content;
	}
}
