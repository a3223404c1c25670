/*
 * Runs one XMPP client as a static singleton over a Smack connection, covering one-to-one chat,
 * group chat in a single current room, roster subscriptions and a small on-disk chat history.
 * start builds the instance and registers the extension providers, login connects, installs the
 * packet listeners and authenticates, and stop sends unavailable presence, removes the listeners,
 * disconnects and clears the singleton. Every incoming packet reaches packetAllListener, which
 * sends chat and groupchat messages to their own handlers and reports room joins, leaves,
 * invitations and declines to the registered listener objects. Separate filtered listeners turn
 * room invitations and subscription requests into Android notifications. History is stored as JSON
 * lines, one file per bare JID, holding at most five entries.
 */
package com.obronix.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obronix.pnclient.ServiceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCInviter;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.provider.MUCInviterProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSService {
	/**
	 * Set by start and cleared by stop; isStarted also requires its connection to exist and be
	 * connected.
	 */
	private static SNSService XmppService = null;
	/**
	 * Resource used when logging in, when checking in connect_Login whether a reused connection
	 * belongs to the same user, and when building full JIDs in getJoinedRooms.
	 */
	private static String XMPP_RESOURCE = "php";
	/**
	 * Null until login creates it. It is set back to null when connecting or logging in fails and
	 * when stop runs, so the next login builds a fresh connection from its own arguments.
	 */
	public XMPPConnection connection = null;
	/**
	 * Set only after a successful login, and sent as the "username" field of every JSON body that
	 * sendChatMessage builds.
	 */
	private String myUsername = null;
	/**
	 * Set by joinGroupChat; incoming room messages whose nickname matches it, ignoring case, are
	 * treated as this user's own and dropped.
	 */
	private String myNickname = null;
	private ServiceManager serviceManager = null;
	/**
	 * Set by setUIActivity; incoming chat and group chat text reaches the screen only while this
	 * is non-null.
	 */
	private SnsActivity uiClient = null;
	private Context context = null;
	private String userID = null;
	/**
	 * Built with the instance and registered by addAllListeners under the subscribe filter;
	 * removeAllListeners sets it to null.
	 */
	private SubscribePacketListener mSubscribePacketListener = new SubscribePacketListener();
	/**
	 * The one current room. joinGroupChat, createGroupChat and createPrivateChat replace it, and
	 * invitations, member counts, destroyRoom and the join, leave and decline reports all act on
	 * it.
	 */
	private MultiUserChat muc = null;
	
	/**
	 * Target activity, icon and text for room-invitation notifications, set by
	 * registerGroupChatRequest; the icon stays -1 and the text null until that call.
	 */
	private Class<?>	mucInvCls = null;
	private int 		mucNotiIconId = -1;
	private String		mucInvNotimsg = null;
	/**
	 * Target activity, icon and text for friend-request notifications, set by
	 * registerFriendRequest; the icon stays -1 until that call.
	 */
	private Class<?>    frInvCls = null;
	private int         frNotiIconId = -1;
	private String      frInvNotimsg = null;

	/**
	 * Entries of the contact last read or saved. getHistory replaces it, and saveHistory appends
	 * to it and writes it out.
	 */
	private List<JSONObject> chatHistMsg = null;

	// -------------------------------------- 
	// --- related to notification   
	// --------------------------------------
	private final static Random random = new Random(System.currentTimeMillis());
	private PacketListener packetMultiChatListenerTemp = new PacketListener() {
		public void processPacket(Packet packet) {
			Log.d("chat", "get processPacket");
			Log.d("chat", "msg = " + packet.toXML());
			MUCUser mucUser = (MUCUser)packet.getExtension("x", "http://jabber.org/protocol/muc#user");{
				MUCUser.Invite invite = mucUser.getInvite();
				if (invite != null) {
					Message msg = (Message)packet;
					Message.Type type = msg.getType();
					if (type == Message.Type.error) {
					}
				}
			}
		}
	};
	/**
	 * Registered in addAllListeners with getMultiChatInvFilter, so it sees only normal-type
	 * messages that carry both the muc#user and the conference extension.
	 */
	private PacketListener packetMultiChatInvitationListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Log.d("chat", "InvitationListener: msg = " + packet.toXML());
		        String from = packet.getFrom();
		        Message xmppMsg = (Message) packet;
				// The sender of an invitation is the room, so from becomes the notification title
				// and the room extra, while sendNotification reads the inviter from the message's
				// extensions.
				sendNotification(xmppMsg, mucNotiIconId, mucInvNotimsg, mucInvCls, "groupchat", from);
		}
	};
	// receive multi chat message
	private PacketListener packetMultiChatListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Log.d("chat", "packetMultiChatListener: get packet");
			// Called from packetAllListener for groupchat messages; messages without a body are
			// ignored.
			Message xmppMsg = (Message)packet;
			if (xmppMsg.getBody() != null) {
				String room = StringUtils.parseBareAddress(xmppMsg.getFrom());
				Log.d("chat", "muc: get " + xmppMsg.toXML());
				Log.d("chat", "fromName="+room+", getFrom=" + xmppMsg.getFrom());
				// if it is message from me, ignore it since it is already displayed at UI (chat window)
				String nickname = getNicknameFromRoomJID(xmppMsg.getFrom());
				// A message sent by the room itself has no resource part, so its nickname is null
				// and nothing is shown.
				if (nickname != null) {
					if (nickname.equalsIgnoreCase(myNickname)) {
						Log.d("chat", "it is message form me");
					} else if (uiClient == null) {
						Log.d("chat", "MultiChatListener: uiClient is null");
					} else if (uiClient.hasWindowFocus() == false) {
						Log.d("chat", "MultiChatListener: hasWindowFocus is false");
						Log.d("chat", "add message: room=" + room + ", nick=" + nickname);
						uiClient.addGroupChatMessage(room, nickname, xmppMsg.getBody());
					} else {
						Log.d("chat", "add message: room=" + room + ", nick=" + nickname);
						uiClient.addGroupChatMessage(room, nickname, xmppMsg.getBody());
					}
				}
			}
		}
	};
	// receive one to one message
	private PacketListener packetChatListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Log.d("chat", "packetChatListener: get packet fromm processPacket");
			// Called from packetAllListener for chat-type messages; messages without a body are
			// ignored.
			Message xmppMsg = (Message) packet;
			if (xmppMsg.getBody() != null) {
				String fromName = StringUtils.parseBareAddress(xmppMsg.getFrom());
				Log.i("chat","Got text [" + xmppMsg.getBody() + "] from [" + fromName + "]");
				Log.d("chat", "id = " + xmppMsg.getPacketID() + ", type=" + xmppMsg.getType());

				Log.d("chat", "active = " + (uiClient != null && uiClient.IsActive())); 
				// With no UI attached, or with the UI inactive, the message is only logged and is
				// neither queued nor turned into a notification.
				if (uiClient == null || uiClient.IsActive() == false) {
					Log.d("chat", "notify to " + fromName);
				} else {
					Log.d("chat", "add message: " + xmppMsg.getBody());
					try {
						// sendChatMessage sends bodies of the form {"username":..,"msg":..}. A
						// body that does not parse, or lacks either key, throws JSONException
						// before anything is shown, and is then shown raw with the sender name
						// "anyone".
						JSONObject j = new JSONObject(xmppMsg.getBody());
						if (j == null) {
							uiClient.addMessage(fromName, "anyone", xmppMsg.getBody());
						} else {
							uiClient.addMessage(fromName, j.getString("username"), j.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiClient.addMessage(fromName, "anyone", xmppMsg.getBody());
					}
					// This roster lookup only feeds the log.
					Roster r = connection.getRoster();
					RosterEntry re = r.getEntry(fromName);
					if (re == null) {
						Log.d("chat", "entry is null for " + fromName);
					} else {
						Log.d("chat", "entry for " + fromName + " is " + re.getName());
					}
				}
			}
		}
	};
	private PacketListener packetInvRejectionListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// Reports a decline to chatEventListener, passing the sender as the room and an empty
			// nickname.
			Message m = (Message)packet;
			Log.d("chat", "packetInvRejectionListener: " + packet.toXML());
			chatEventListener.MultiChat_Declined(m.getFrom(), "");
		}
	};
	private InvitationListener mucInvitationListener = new InvitationListener() {
		public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message) {
			// Only logs: it checks whether the current room has an occupant whose JID is the
			// sender followed by "/gildong".
			Log.d("chat", "mucInvitationListener: room=" + room + ", inviter=" + inviter);
			MultiUserChat m = new MultiUserChat(connection, room); 
			String gildong = message.getFrom() + "/gildong";
			if (muc == null) {
				Log.d("chat", "muc is null");
			} else if (muc.getOccupant(gildong) == null) {
				Log.d("chat", "m.getOccupant("+gildong+") is null");
			} else {
				Log.d("chat", "occ =" + muc.getOccupant(gildong));
			}
		}
	};
	// good for getting multi chat message and join/leave event
	private PacketListener packetAllListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Log.d("chat", "packetAllListener: packet=" + packet.toXML());
			// A presence carrying the muc#user extension is a room join or leave. Type unavailable
			// is reported as a leave and any other type as a join, always against the current muc
			// and not against the packet's sender.
			if (packet instanceof org.jivesoftware.smack.packet.Presence) {
				org.jivesoftware.smack.packet.PacketExtension mucUserExt = packet.getExtension("x", "http://jabber.org/protocol/muc#user");
				if (mucUserExt != null) {
					Log.d("chat", ">>>>>> packetAllListener: it is join or leave packet for muc");
					org.jivesoftware.smack.packet.Presence pr = (org.jivesoftware.smack.packet.Presence)packet;
					String nickname = getNicknameFromRoomJID(pr.getFrom());
					if (chatEventListener != null) {
						if (pr.getType() == Presence.Type.unavailable) {
							chatEventListener.MultiChat_Left(muc.getRoom(), nickname);
						} else {
							chatEventListener.MultiChat_Joined(muc.getRoom(), nickname);
						}
					}
				}
			} else if (packet instanceof org.jivesoftware.smack.packet.Message) {
				org.jivesoftware.smack.packet.Message m = (org.jivesoftware.smack.packet.Message)packet;
				Log.d("chat", "packetAllListener: message= " + packet.toXML());
				
				// These extensions are read before the type dispatch, but only the branch for
				// other message types uses them.
				org.jivesoftware.smack.packet.PacketExtension mucUserExt = packet.getExtension("x", "http://jabber.org/protocol/muc#user");
				org.jivesoftware.smack.packet.PacketExtension conferenceExt = packet.getExtension("x", "jabber:x:conference");
				org.jivesoftware.smack.packet.PacketExtension inviterExt = packet.getExtension("x", "http://php.sds.com/muc#inviter");
				
				// Chat and groupchat messages go to their own handlers. Any other type, such as
				// normal, headline or error, is examined for invitation or decline only when it
				// carries muc#user.
				if (m.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
					packetChatListener.processPacket(packet); // chat
				} else if (m.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
					packetMultiChatListener.processPacket(packet); // multi chat message
				} else {
					if (mucUserExt != null) {
						// muc#user together with the conference extension marks an invitation.
						// This is the same combination getMultiChatInvFilter matches, so a
						// normal-type invitation also gets a notification from
						// packetMultiChatInvitationListener.
						if (conferenceExt != null) { // invitation
							Log.d("chat", ">>>>> packetAllListener: it is invitation packet from " + m.getFrom());
							Log.d("chat", "p3 = " + (inviterExt == null ? null : inviterExt.toXML()));
							Log.d("chat", "packetAllListener: inviter=" + (inviterExt == null ? null : inviterExt.toXML()));
							MUCInviter mucInfo = (MUCInviter) packet.getExtension("x", "http://php.sds.com/muc#inviter");
							if (mucInfo == null) {
								Log.d("chat", "inviter is null");
							} else {
								Log.d("chat", "inviter = " + mucInfo.getInviter());
							}
							// onInvited receives the room (the sender), the inviter resolved by
							// inviterOf, and this client's JID as the recipient.
							invitationListener.onInvited(m.getFrom(), inviterOf(m), m.getTo());
						} else {      // declined invitation
							// muc#user without the conference extension is read as a decline. The
							// decline's from is the user who refused, and the room reported is the
							// current muc.
							Log.d("chat", ">>>>> packetAllListener: it is rejection packet");
							MUCUser mucUser = (MUCUser)packet.getExtension("x", "http://jabber.org/protocol/muc#user");
							if (mucUser != null && mucUser.getDecline() != null && chatEventListener != null) {
								chatEventListener.MultiChat_Declined(muc.getRoom(), mucUser.getDecline().getFrom());
							}
						}
					}
				}
			}
		}
	};

	
	private void addConnectionListener(XMPPConnection conn) {
		// Attaches a listener that only logs connection close and reconnection events.
		ConnectionListener cl = new ConnectionListener() {
			public void connectionClosed() {
				Log.d("chat", "Connection Listener: Closed");
			}
			public void connectionClosedOnError(Exception e) {
				Log.d("chat", "Connection Listener: Closed On Error");
			}
			public void reconnectingIn(int seconds) {
				Log.d("chat", "Connection Listener: Reconnect in " + seconds);
			}
			public void reconnectionFailed(Exception e) {
				Log.d("chat", "Connection Listener: Reconnect failed");
			}
			public void reconnectionSuccessful() {
				Log.d("chat", "Connection Listener: Reconnect success");
			}
		};
		conn.addConnectionListener(cl);
	}
	
	private void addPresenceListenerNotWorking() {
	}
	
	/**
	 * Matches only normal-type messages that carry both the muc#user and the jabber:x:conference
	 * extension.
	 */
	private PacketFilter getMultiChatInvFilter() {
		  PacketFilter mucUserFilter = new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user");
		  PacketFilter conferenceFilter = new PacketExtensionFilter("x", "jabber:x:conference");
		  PacketFilter invitationFilter = new AndFilter(mucUserFilter, conferenceFilter);
		  return new AndFilter(invitationFilter, new MessageTypeFilter(Message.Type.normal));
	}
	private PacketFilter getMultiChatInvAcceptFilter() {
		// Matches chat-type messages that carry the muc#user extension.
		PacketFilter mucUserFilter = new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user");
		return new AndFilter(mucUserFilter, new MessageTypeFilter(Message.Type.chat));
	}
	private PacketFilter getMultiChatInvRejFilter() {
		// Matches any packet that carries muc#user without the conference extension.
		PacketFilter mucUserFilter = new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user");
		PacketFilter conferenceFilter = new PacketExtensionFilter("x", "jabber:x:conference");
		return new AndFilter(mucUserFilter, new NotFilter(conferenceFilter));
	}
	private PacketFilter getSubFilter() {
		// Accepts a packet only when it is a Presence of type subscribe, logging every presence it
		// inspects.
		PacketFilter subFilter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				if (packet instanceof Presence) {
					Log.d("chat", "getSubFilter: " + packet.toXML());
					Presence pres = (Presence)packet;
					if (pres.getType() == Presence.Type.subscribe) {
						return true;
					}
				}
				return false;
			}
		};
		return subFilter;
	}
	private PacketFilter getChatFilter() {
		// receives only chat message packets.
		return new MessageTypeFilter(Message.Type.chat);
	}
	private PacketFilter getMultiChatFilter() {
		// receives only group chat message packets.
		return new MessageTypeFilter(Message.Type.groupchat);
	}
	private String getNicknameFromRoomJID(String jid) { // jid format: room@muc.heaven/nickname
		List<String> tok = Arrays.asList(jid.split("/"));
		return ((tok.size() < 2) ?  null : tok.get(1));
	}

	private void addMultiChatListenerNotWorking(String room) {
		Log.d("chat", "--- call addMucChatListener for room " + room);
		// Opens a chat with the room address. Its listener logs each message that has a body and
		// replies "hello" to the room.
		connection.getChatManager().createChat(room, new MessageListener() {
			@Override
			public void processMessage(Chat arg0, Message message) {
				Log.d("chat", "get packet from " + room);
				if (message.getBody() != null) {
					String fromName = StringUtils.parseBareAddress(message.getFrom());
					Log.i("chat","Got text [" + message.getBody() + "] from [" + fromName + "]");
					Log.d("chat", "id = " + message.getPacketID() + ", type=" + message.getType());
					Log.d("chat", "active = " + uiClient.IsActive()); 
					sendChatMessage(room, "hello");
				}
			}
		});
	}
	/** The server's inviter element names the inviter; a standard invitation names it in muc#user. */
	private static String inviterOf(Message invitation) {
		// For example, a standard invite whose from is "bob@host/phone" yields "bob@host", while
		// the custom extension's inviter value is returned as given. The muc#user branch expects
		// that extension and its invite to be present.
		MUCInviter inviter = (MUCInviter) invitation.getExtension("x", "http://php.sds.com/muc#inviter");
		return (inviter != null) ? inviter.getInviter()
				: StringUtils.parseBareAddress(((MUCUser) invitation.getExtension("x", "http://jabber.org/protocol/muc#user")).getInvite().getFrom());
	}
	private void sendNotification(Message xmppMsg, int notiIconId, String notimsg, Class<?> invCls, String type, String from) {
        long when = System.currentTimeMillis();
        // Auto-cancels on tap and uses the default lights, sound and vibration. The caller
        // supplies the icon and text, which registerGroupChatRequest must have set for the
        // invitation path.
        Notification notification = new Notification(notiIconId, notimsg, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // for every notification, we are calling with different noti id to show several(multiple) notification
        Intent intent = new Intent(context, invCls);
        // The pending intent below always uses request code 0 with FLAG_UPDATE_CURRENT, and
        // Android treats intents that differ only in extras as the same PendingIntent. Setting a
        // per-sender data URI keeps notifications from different senders opening their own extras.
        intent.setData(Contact.makeXmppUri(from));
        intent.putExtra("type", type);
        intent.putExtra("from", from);
       	// For group invitations the sender is the room, so from is copied into "room" and the
       	// inviter is resolved separately.
       	if (type.equalsIgnoreCase("groupchat")) {
       		intent.putExtra("room", from);
       		intent.putExtra("inviter", inviterOf(xmppMsg));
       	}
        notification.setLatestEventInfo(context,
                    from,
                    notimsg,
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager nmgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nmgr.notify(random.nextInt(), notification);
	}
	
	private void addInvitationListenerNotWorking(XMPPConnection xconn) {
		Log.d("chat", "call setInvitationListener");
		// Registers a Smack invitation listener that declines every room invitation with a fixed
		// reason.
		MultiUserChat.addInvitationListener(xconn, new InvitationListener() {
			public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message msg) {
				Log.d("chat", "get invitation from " + inviter + " for " + room);
				MultiUserChat.decline(conn, room, inviter, "I'm busy right now");
			}
		});
	}
	private SNSService(Context context) {
		// Only stores the context; the connection is created later by login.
		this.context = context;
		if (serviceManager == null) {
			Log.d("chat", "new ServiceManager()");
		}
	}

	/**
	 * Returns null before start and after stop.
	 */
	public static SNSService getSnsService() {
		return XmppService;
	}

	public static void start(Context context) {
		// isStarted also needs a connected connection, so calling start again before any
		// successful login replaces the existing instance.
		if (isStarted()) {
			Log.i("svc", "SNSService is alreay started");
		  } else {
			  Log.i("svc", "SNSService is starting...");
			  XmppService = new SNSService(context);
			  // Registers providers so that inviter and muc#user extensions parse into MUCInviter
			  // and MUCUser objects, which inviterOf and packetAllListener cast to.
			  MUCInviterProvider.registerProvider();
			  ProviderManager.getInstance().addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		  }
	}

	/**
	 * Sends unavailable presence, removes the listeners and disconnects, in that order. An
	 * IllegalStateException from a dropped connection skips the remaining steps, but the singleton
	 * is still cleared.
	 */
	public static void stop() {
		if (XmppService==null) {
			Log.i("svc", "SNSService Already stopped");
		} else {
			if (XmppService.connection != null) {
				Presence presence = new Presence(
				  Presence.Type.unavailable);
				try {
					XmppService.connection.sendPacket(presence);
					XmppService.removeAllListeners(XmppService.connection);
					XmppService.connection.disconnect();
				} catch (IllegalStateException exception) {
					exception.printStackTrace();
					Log.e("net", "send Packet error", exception);
					Toast.makeText(XmppService.context, exception.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			// After this, getSnsService returns null and the next start builds a new instance.
			XmppService.connection = null; // to indicate user is logouted
			XmppService = null;
			Log.i("svc", "SNSService stopped");
		}
	}
	/**
	 * True only when an instance exists and its connection is connected; authentication is not
	 * checked.
	 */
	public static boolean isStarted() { 
		return (
		     (XmppService != null) && (XmppService.connection != null) 
		  && (XmppService.connection.isConnected()));
	}
	public static String getLoginUser() {
	    if (!isStarted()) {
	    	return null;
	    } else {
	    	// Returns the full JID, for example "alice@host/php" after login.
	    	return XmppService.connection.getUser();
	    }
	}
	public boolean login(String hostUrl, String port, String service, String username, String userid, String passwd)
	{
		return connect_Login(hostUrl, port, service, username, userid, passwd);
	}
	private boolean connect_Login(String hostUrl, String port, String service, String username, String userid, String passwd) {
		boolean ret = true;
		// This configuration is used only when no connection exists yet; a reused connection keeps
		// the host and port it was built with.
		ConnectionConfiguration connConfig = new ConnectionConfiguration(hostUrl, Integer.parseInt(port), service);
		
		if (connection == null) {
			Log.d("chat", "create XMPPConnection("+hostUrl+")");
			connection = new XMPPConnection(connConfig);
		} else if (!connection.getUser().equalsIgnoreCase(userid+"/"+XMPP_RESOURCE)) {
			Log.i("svc", connection.getUser() + " is already logined and trying to logout");
			return false;
		}
		
		if (connection == null) { 
			Log.e("chat", "alloc connection error");
			ret=false;
		} else {
			Log.d("chat", "connection is " + connection.isConnected());
	        try {
	        	// Connects only when not already connected. Any failure nulls the connection, so a
	        	// retry starts from scratch.
	        	if (connection.isConnected() == false) {
		            connection.connect();
	        	}
	        	if (connection.isConnected() == false) {
					Log.e("chat", "connection fail");
					connection = null; // allow to login again
					return false;
	        	}
	            Log.i("svc", "[SNSService] Connected to " + connection.getHost());
	        } catch (XMPPException ex) {
	            Log.e("svc", "[SNSService] Failed to connect to " + connection.getHost());
	            Log.e("svc", ex.toString());
	            connection = null; // allow to login again
	            return false;
	        }
	        
	        // The listeners go on before authentication, so presence and messages the server sends
	        // right after login reach them.
	        addAllListeners(connection);
	        try {
	        	// getUser stays null until authentication, so a reused connection that is already
	        	// logged in skips the login step.
	        	if (connection.getUser() == null) { // if connection instance survives, no need to login
	        		// Makes sure a discovery manager exists for this connection; the MultiUserChat
	        		// service and room lookups rely on it.
	        		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
	        		if (sdm == null) {
	        			sdm = new ServiceDiscoveryManager(connection);
	        		}
	        		connection.login(userid, passwd, XMPP_RESOURCE);
	        		// In manual mode the roster does not answer subscribe requests, so they reach
	        		// SubscribePacketListener and are answered later by acceptFriend or
	        		// refuseFriend.
	        		connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual); // Subscription answers requests
	        	}
	        	if (connection.isConnected() == false) {
					Toast toast = new Toast(context);
					Toast.makeText(context, "connection fail", Toast.LENGTH_SHORT).show();
	        		return false;
	        	}
	        	
	        	myUsername = username;
				Log.i("chat", "Logged in as " + connection.getUser() + ", " + myUsername);
				// Announces availability. sendPacketSafe only logs an IllegalStateException, so a
				// dropped connection does not abort the login here.
				Presence presence = new Presence(Presence.Type.available);
				sendPacketSafe(presence);
	        } catch (XMPPException ex) {
	            Log.e("chat", "[SettingsDialog] Failed to log in as " + userid);
	            Log.e("chat", ex.toString());
	            connection = null;
	            return false;
	        }
	    	sendPresence();
		}
		return ret;
	}
    /**
     * Acts only on subscribe presence. A request from someone already in the roster is just
     * logged; a request from anyone else raises a notification that opens frInvCls with type
     * "subscription".
     */
    private class SubscribePacketListener implements PacketListener {
    	public SubscribePacketListener() {
    		Log.d("chat", "constructor SubscribePacketListener");
    	}
    	@Override
    	public void processPacket(Packet packet) {
    		Log.d("chat", "SubscribePacketListener: get packet " +packet.toXML());
    		if (!(packet instanceof Presence)) {
    			Log.e("chat", "SubscribePacketListener: it is not Presence packet");
    		} else {
    			Log.d("chat", "SubscribePacketListener: it is Presence packet");
    			Presence p = (Presence)packet;
    			if (p.getType() != Presence.Type.subscribe) {
    				Log.e("chat", "SubscribePacketListener: it is not subscribe packet");
    			} else {
    				String from = p.getFrom();
    				Log.d("chat", "SubscribePacketListener: it is subscribe packet from " + from);
    				Log.d("chat", "SubscribePacketListener: " +packet.toXML());
    				Roster roster = connection.getRoster();
    				if (roster.getEntry(from) != null) {
    					Log.d("chat", "there is the entry ("+from+") in roster");
    				} else {
    					Log.d("chat", "no entry ("+from+") in roster");
    					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    			        long when = System.currentTimeMillis();
    			        // Uses the icon and text from registerFriendRequest; before that call the
    			        // icon is -1 and the text is null.
    			        Notification notification = new Notification(SNSService.this.frNotiIconId, SNSService.this.frInvNotimsg, when);
    			        notification.flags = Notification.FLAG_AUTO_CANCEL;
    			        notification.defaults = Notification.DEFAULT_LIGHTS;
    			        notification.defaults |= Notification.DEFAULT_SOUND;
    			        notification.defaults |= Notification.DEFAULT_VIBRATE;
    			        // for every notification, we are calling with different noti id to show several(multiple) notification
    			        Intent intent = new Intent(context, frInvCls);
    			       	// As in sendNotification, the per-sender data URI keeps pending intents
    			       	// with request code 0 separate for each sender.
    			       	intent.setData(Contact.makeXmppUri(from));
    			       	intent.putExtra("type", "subscription");
    			       	intent.putExtra("from", from);
    			        notification.setLatestEventInfo(context,
    			                    from,
    			                    SNSService.this.frInvNotimsg,
    			                    PendingIntent.getActivity(context, 0, intent,
    			                            PendingIntent.FLAG_UPDATE_CURRENT));
    			        notificationManager.notify(random.nextInt(), notification);
    				}
    			}
    		}
    }
	}
    /**
     * Reloads this contact's file, drops the oldest entry when five are held, appends the new one
     * and rewrites the file. With five stored, entry 0 goes and the count stays at five. When
     * histMsg is not valid JSON nothing is written, though with five entries the oldest has
     * already left the in-memory list.
     */
    public void saveHistory(String jid, String histMsg) {
    	chatHistMsg = getHistory(jid); // this contact's own entries, null when it has none yet
    	if (chatHistMsg == null) {
    		chatHistMsg = new ArrayList<JSONObject>();
    	}
    	try {
	    if (chatHistMsg.size() >= 5) { // keep at most 5 history entries, remove oldest history
	     		chatHistMsg.remove(0);
	      	}
			JSONObject j = new JSONObject(histMsg);
    		chatHistMsg.add(j);
    		// Save to disk
    		saveAllHistory(jid);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Overwrites the contact's file with chatHistMsg, one JSON object per line. It creates the
     * directory first, and I/O errors are only printed.
     */
    private void saveAllHistory(String jid) {
    	FileWriter file = null;
    	String historyPath = "/Android/data/com.sds.php/chat/";
    	// The directory is a fixed chat folder under external storage, which the app needs
    	// permission to write.
    	File path = new File(Environment.getExternalStorageDirectory(), historyPath);
    	Log.d("chat", "mkdir " + path.toString());
    	path.mkdirs();

    	// The file is named by bare JID, so "bob@host/phone" and "bob@host/tab" share one history
    	// file.
    	File filepath = new File(path, StringUtils.parseBareAddress(jid));
    	try {
    		file = new FileWriter(filepath, false);
    		if (chatHistMsg != null) {
    			for (int i=0; i<chatHistMsg.size(); i++) {
    				JSONObject j = chatHistMsg.get(i);
    				String log = j.toString() + System.getProperty("line.separator");
			    try {
    				file.append(log);
			    } catch (IOException e) {
    				e.printStackTrace();
			    }
			  }
    		}
    		file.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return ;
    }
	  /**
	   * Reads one JSON object per line and skips lines that do not parse. Any other exception,
	   * including a missing file, returns null and leaves chatHistMsg as it was; a successful read
	   * replaces chatHistMsg with the loaded list.
	   */
	  public List<JSONObject> getHistory(String jid) {
			List<JSONObject> jl = new ArrayList<JSONObject>();
	try {
		    String historyPath = "/Android/data/com.sds.php/chat/";
		    File path = new File(Environment.getExternalStorageDirectory(), historyPath);
		    File filepath = new File(path, StringUtils.parseBareAddress(jid));
		  
		    Log.d("chat", "get History: path=" + filepath);
		    FileInputStream f = new FileInputStream(filepath);
		    InputStreamReader isr = new InputStreamReader(f);
		    BufferedReader input = new BufferedReader(isr);
		    String str;
		    while (( str = input.readLine()) != null) {
		    	Log.d("chat", "read " + str);
		    	try {
		    		JSONObject j = new JSONObject(str);
		    		jl.add(j);
		    		Log.d("chat", "get history: " + j.toString());
		    	} catch (JSONException e) {
			    	Log.e("chat", str + ": json error");
		    		continue;
		    	}
		    	System.out.println(str);
		    }
		    input.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("chat", "getHistory error", e);
			return null;
		}
		chatHistMsg = jl;
		return jl;
    }

    /**
     * Opens a Smack chat with the given address; its listener only logs incoming messages.
     */
    public void createChat(String to) {
    	Log.d("chat", "creatChat: to=" + to);
    	connection.getChatManager().createChat(to, new MessageListener() {
    		public void processMessage(Chat chat, Message message) {
    			Log.d("chat", "createChat: processMessage: Received message: "
    					+ message);
    		}
    	});
    }
    private void createPrivateChat(String room, String to) {
    	// Points muc at the room without joining it.
    	muc = new MultiUserChat(connection, room);
    }
    public void setUIActivity(SnsActivity context) {
    	Log.d("chat", "Set UI Client");
    	// Replaces any earlier activity; incoming messages go only to the latest one.
    	uiClient = context;
    }
    /**
     * Returns false instead of throwing when sendPacket raises IllegalStateException, for example
     * after a disconnect.
     */
    private boolean sendPacketSafe(Packet pkt) {
    	boolean ret = true;
    	try { 
    		connection.sendPacket(pkt);
    	} catch (IllegalStateException exception) {
    		exception.printStackTrace();
    		ret = false;
    		Log.e("net", "send Packet error", exception);
    	}
    	return ret;
    }
    /**
     * Wraps the text as {"username":myUsername,"msg":text}, the shape packetChatListener parses;
     * before login the username is null.
     */
    public void sendChatMessage(String to, String text) {
		Log.i("chat","Chat: Sending text [" + text + "] to [" + to + "]");
	
		Log.d("chat", connection.getServiceName());
		org.jivesoftware.smack.packet.Message msg = 
				new org.jivesoftware.smack.packet.Message(to, Message.Type.chat);
		
		JSONObject j = new JSONObject();
		try {
			j.put("username", myUsername);
			j.put("msg", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		msg.setBody(j.toString());
		sendPacketSafe(msg);
    }
    /**
     * Unlike one-to-one chat, the text is sent raw and not as JSON, and from is set explicitly on
     * the packet.
     */
    public void sendGroupChatMessage(String from, String room, String text) {
    	Log.i("chat", "GroupChat: Sending text [" + text + "] to [" + room + "]");
    	
    	Log.d("chat", connection.getServiceName());
    	org.jivesoftware.smack.packet.Message msg = 
    			new org.jivesoftware.smack.packet.Message(room, Message.Type.groupchat);
    	msg.setFrom(from);
    	msg.setBody(text);
    	sendPacketSafe(msg);
    }    
	public void addChatEventListener(IChatEventListener l) {
		// A single slot; a new listener replaces the previous one.
		chatEventListener = l;
	}
	/**
	 * Clears the slot only when passed the registered object, so an older caller cannot remove a
	 * newer listener.
	 */
	public void removeChatEventListener(IChatEventListener l) {
		if (chatEventListener == l) {
			chatEventListener = null;
		}
	}
	public void addInvitationListener(IInvitationListener l) {
		invitationListener = l;
	}
	/**
	 * Joins the room under the nickname, then submits an empty form, which in multi-user chat
	 * accepts the default configuration of a newly created room.
	 */
	public void joinGroupChat(String room, String nickname) {
		Log.d("chat", "joinGroup with " + room + ", " + nickname);
		MultiUserChat m = new MultiUserChat(connection, room);
		try {
			m.join(nickname);
			muc = m; // set only once joined: a failed join keeps the earlier room
			myNickname = nickname;
			muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		} catch (XMPPException e) {
			e.printStackTrace();
			// A toast appears only when the join itself failed. If only the form submission fails,
			// for example for a non-owner, muc and myNickname are already set and nothing is
			// shown.
			if (!m.isJoined()) {
				Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Sends unavailable presence straight to room/nickname; muc keeps pointing at the room
	 * afterwards.
	 */
	public void leaveGroupChat(String room, String nickname) {
		Log.d("chat", "leaveGroup with " + room + "/" + nickname);
		Log.d("chat", room + " count: "+getMemberCount(room));
		Presence presence = new Presence(Presence.Type.unavailable);
		presence.setTo(room+"/"+nickname);
		sendPacketSafe(presence);
	}
	/**
	 * Reports the occupants of the current muc whatever room is passed, and 0 when no room is set.
	 */
	public int getMemberCount(String room) {
		if (muc != null) {
			return muc.getOccupantsCount();
		} else {
			return 0;
		}
	}
	/**
	 * Smack's destroy takes a reason and an alternate room address, and roomJID is passed as that
	 * alternate. The room destroyed is always the current muc. Returns false when no room is set
	 * or the server refuses.
	 */
	public boolean destroyRoom(String roomJID) {
		if (muc != null) {
		try {
			muc.destroy("no reason", roomJID);
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
		}
		return muc != null;
	}
	
	/**
	 * Accepting an invitation is the same as joining under the given nickname.
	 */
	public void acceptGroupChatInvitation(String room, String nickname) {
		Log.d("chat", "groupchat: acceptGroupChatInvitation");
		joinGroupChat(room, nickname);
	}
	public void refuseGroupChatInvitation(String room, String inviter, String reason) {
		Log.d("chat", "groupchat: refuseGroupChatInvitation");
		// Sends the refusal with the reason through the room to the inviter.
		MultiUserChat.decline(connection, room, inviter, reason);
	}
	/**
	 * A single slot filled by addInvitationListener; packetAllListener calls its onInvited.
	 */
	private IInvitationListener invitationListener = null;// by addInvitationListener(l)
	private void invite(String invitee) {
			// Each call adds another rejection listener to the current room.
			muc.addInvitationRejectionListener(new InvitationRejectionListener() {
				@Override
				public void invitationDeclined(String invitee, String reason) {
					Log.d("chat", "get invitationDeclined");
				}
			});

			muc.invite(invitee, "Meet me in this excellent room");
	}
	private void inviteGroupChat1(String room, String to) {
		muc.invite(to, "it is reason");
		
	}
	/**
	 * Invites into the current room; the room argument is only logged.
	 */
	public void inviteGroupChat(String room, String to) {
		Log.d("chat", room + " count: "+getMemberCount(room));
		if (muc != null) { // no room joined yet
			muc.invite(to, "it is reason");
		}
	}
	public void inviteGroupChat(String room, String from, String to) {
		Log.d("chat", room + " count: "+muc.getOccupantsCount());
		// Invites only when the current room reports at least one occupant. The invitation carries
		// the given from address.
		if (muc.getOccupantsCount() <= 0) {
			Log.e("svc", "invite: occupant count="+muc.getOccupantsCount());
		} else {
			Message invitation = new Message();
			invitation.setFrom(from);
			muc.invite(invitation, to, "Please meet me");
		}
	}
	private void inviteGroupChatNotWorking(String room, String to) {
		try {
			// Builds a jabber:x:conference invitation as a plain message and pauses 250 ms after
			// sending; errors are only logged.
			GroupChatInvitation invitation = new GroupChatInvitation(room);
			Message message = new Message(to);
			message.setBody("Group chat invitation!");
			message.addExtension(invitation);
			Log.d("chat", "send packet: msg: " + message.toXML());
			sendPacketSafe(message);
			Thread.sleep(250);
		} catch (Exception e) {
			Log.e("chat", e.getMessage());
		}
	}

	private void sendPresence() {
		// Sends available presence with no status.
		Presence presence = new Presence(Presence.Type.available);
		sendPacketSafe(presence);
		Log.d("chat", "Presence set");
	}

	public void sendPresencePacket(Presence presence) {
		sendPacketSafe(presence);
	}

/**
 * Must run before friend requests arrive, since SubscribePacketListener reads these three fields
 * for each notification.
 */
public void registerFriendRequest(Class<?> cls, int iconId, String msg) {
	Log.d("chat", "enter registerFriendRequest: " + cls.toString());
	frInvCls = cls;
	frNotiIconId = iconId;
	frInvNotimsg = msg;
}
public void acceptFriend(String friend) {
	// Answers a pending subscribe with subscribed, sent to the JID Contact derives from the friend
	// string.
	Presence presence = new Presence(Presence.Type.subscribed);
	Uri uri = Contact.makeXmppUri(friend);
	Contact c = new Contact(uri);
	String jid = c.getJID();
	presence.setTo(jid);
	sendPresencePacket(presence);
}
public void refuseFriend(String friend) {
	// Answers a pending subscribe with unsubscribed, sent to the Contact-derived JID.
	Presence presence = new Presence(Presence.Type.unsubscribed);
	Uri uri = Contact.makeXmppUri(friend);
	Contact c = new Contact(uri);
	String jid = c.getJID();
	presence.setTo(jid);
	sendPresencePacket(presence);
}
public void inviteFriend(String to) {
	// Asks the contact for a presence subscription; the reply arrives as a presence packet.
	Presence presence = new Presence(Presence.Type.subscribe);
	Uri uri = Contact.makeXmppUri(to);
	Contact c = new Contact(uri);
	String jid = c.getJID();
	presence.setTo(jid);
	Log.d("chat", "send inviteFriend: " + presence.toXML());
	sendPresencePacket(presence);
}
// Add an existing friend to the user's IM Roster. 
public void addFriend(String aRosterGroup, String aUsername) {
  // The roster is fetched only with a connection. The condition below tests the connection first,
  // so contains never runs on a null roster. The entry is skipped when not authenticated or
  // already listed, and it is named by the address in a single group.
  Roster roster = (connection != null) ? connection.getRoster() : null;
    if ( connection != null && connection.isAuthenticated() && !roster.contains( aUsername ) ) {
      try {
        roster.createEntry( aUsername, aUsername, new String[]{ aRosterGroup } );
      } catch ( XMPPException e ) {
        e.printStackTrace();
      }
    }
}

public void deleteFriend(String to) {
	// Cancels this user's subscription to the contact's presence.
	Presence presence = new Presence(Presence.Type.unsubscribe);
	Uri uri = Contact.makeXmppUri(to);
	Contact c = new Contact(uri);
	String jid = c.getJID();
	presence.setTo(jid);
	sendPresencePacket(presence);
}
public void registerGroupChatRequest(Class<?> cls, int iconId, String msg) {
	// Must run before invitations arrive, since packetMultiChatInvitationListener passes these
	// fields to sendNotification.
	Log.d("chat", "enter registerGroupChatRequest: " + cls.toString());
	mucInvCls = cls;
	mucNotiIconId = iconId;
	mucInvNotimsg = msg;
}
							
	/**
	 * Removes each registered listener and nulls its field, so a repeated call skips the fields
	 * already cleared.
	 */
	private void removeAllListeners(XMPPConnection conn) {
		if (mSubscribePacketListener != null) {
			conn.removePacketListener(mSubscribePacketListener);
			mSubscribePacketListener = null;
		}
		if (packetAllListener != null) {
			conn.removePacketListener(packetAllListener);
			packetAllListener = null;
		}
		if (packetChatListener != null) {
			conn.removePacketListener(packetChatListener);
			packetChatListener = null;
		}
		if (packetMultiChatInvitationListener != null) {
			conn.removePacketListener(packetMultiChatInvitationListener);
			packetMultiChatInvitationListener = null;
		}
		if (packetMultiChatListener != null) {
			conn.removePacketListener(packetMultiChatListener);
			packetMultiChatListener = null;
		}
	}
	// every packet goes to packetAllListener, which dispatches it by type
	private void addAllListeners(XMPPConnection conn) {
		Log.d("chat", "--- call addAllListeners ");
		// The filter accepts everything, so packetAllListener sees every packet. Invitations and
		// subscribe presences also go to their own listeners below.
		conn.addPacketListener(packetAllListener, new PacketFilter() {

			@Override
			public boolean accept(Packet aPacket) {
				Log.d("chat", "PacketAllLister filter: " + aPacket.toXML());
				return true;
			}
		});
		conn.addPacketListener(packetMultiChatInvitationListener, getMultiChatInvFilter());
		conn.addPacketListener(mSubscribePacketListener, getSubFilter());
	}
	private void addConnectionCreationListener(XMPPConnection conn) {
		// Registers a static listener that logs each new connection.
		ConnectionCreationListener ccl = new ConnectionCreationListener() {
			public void connectionCreated(Connection arg0) {
				Log.d("chat", "get connectionCreated");
			}
		};
		XMPPConnection.addConnectionCreationListener(ccl);
	}

	private IChatEventListener chatEventListener = null; // void addChatEventListener(IChatEventListener l)

	private String validateRoomJID(String room) {
		String roomJID = new String();
		try {
			if (room.contains("@")) {
				roomJID = room;
				
			} else {
				String mucService = MultiUserChat.getServiceNames(connection).toArray()[0].toString();
				roomJID = room + "@" + mucService;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roomJID;
	}
	public void createGroupChat(String room) {
		// Points muc at the room without joining; joinGroupChat is what enters it.
		muc =new MultiUserChat(connection, room);
		
		if (muc == null) {
			Log.e("svc", "createGroupChat error");
		} else {
			Log.i("svc", "OK: createGroupChat " + room);
		}

	}
	private String getPureJID(String jid) {
		// For example "alice@host/php" gives "alice@host", and a JID with no "/" is returned
		// whole.
		int index = jid.indexOf("/"); // user@host/resource --> user@host
		index = (index == -1) ? jid.length() : index;
		return jid.substring(0, index);
	}
	private String getPureUsername(String name) {
		int index = name.indexOf("@");
		index = (index == -1) ? name.length() : index; // user@host --> user,  user --> user
		return name.substring(0, index);
	}
	/**
	 * Asks the server which rooms the user's full JID, with the "php" resource, has joined.
	 */
	public Iterator<String> getJoinedRooms(String user) {
		return MultiUserChat.getJoinedRooms(connection, user+"/"+XMPP_RESOURCE);
	}
	/**
	 * Lists the disco items of the service and logs each item's name.
	 */
	public Collection getHostedRooms1(XMPPConnection connection, String serviceName) throws XMPPException {
		Log.d("svc", "ener getHostedRooms");
	    List<HostedRoom> answer = new ArrayList<HostedRoom>();
	    DiscoverItems items = null;
	    ServiceDiscoveryManager discoManager = ServiceDiscoveryManager.getInstanceFor(connection);
	    items = discoManager.discoverItems(serviceName);
	    Iterator<org.jivesoftware.smackx.packet.DiscoverItems.Item> it = items.getItems();
	    while (it.hasNext()) {
	        org.jivesoftware.smackx.packet.DiscoverItems.Item item = it.next();
	    	Log.d("svc", "item: "+ item.getName());
	    }
	    return answer;
	}

	/**
	 * Runs the hosted-item lookup on a fixed conference service for logging and always returns
	 * null.
	 */
	public RoomInfo getRoomInfo2(String room) {
		Log.d("svc", "getRoomInfo " + room);
		try {
			getHostedRooms1(connection, "conference.chat.example");
		} catch (XMPPException e1) {
			e1.printStackTrace();
		}
		return null;
	}	

	/**
	 * Fetches disco info for the room and logs its occupant count and subject; returns null on an
	 * XMPPException.
	 */
	public RoomInfo getRoomInfo1(String room) {
		Log.d("svc", "getRoomInfo " + room);
		try {
			RoomInfo info = MultiUserChat.getRoomInfo(connection, room);
			Log.d("svc", "Number of occupants:"+info.getOccupantsCount());
			Log.d("svc", "Room Subject:"+info.getSubject());
			return info;
		} catch (XMPPException e) {
			e.printStackTrace();
			Log.e("ui", "can't get Room Info", e);
			return null;
		}
	}
	/**
	 * Logs the occupant count and names that a new MultiUserChat object reports for the room.
	 */
	public void getRoomInfo(String roomid) {
		Log.d("svc", "getRoomInfo " + roomid);
		MultiUserChat m = new MultiUserChat(connection, roomid);
		Log.d("svc", "room's member count=" + m.getOccupantsCount());
		
		for (Iterator<String> it = m.getOccupants(); it.hasNext(); ) {
			String name = it.next();
			Log.d("chat", "occupant=" + name);
		}
	}
	public void showRooms() {
		try {
			if (connection == null) {
				Log.d("chat", "connection is null");
			} else {
			// Logs each MUC service, each room it hosts and that room's description, occupant
			// count and password flag. A failing room-info query is skipped, while a failing
			// service or room listing ends the walk.
			Log.d("chat", "service size = " + MultiUserChat.getServiceNames(connection).toArray().length);
			Iterator<String> iterator = MultiUserChat.getServiceNames(connection).iterator();
	

	        if (!iterator.hasNext()) {
	            Log.d("chat","Cannot find Multi User Chat service on connection: ");
	        }
	        else {
	            // Only the first service is logged here; the loop below walks every service,
	            // including this one.
	            String chatServer = iterator.next();
	            Log.d("chat","Detected chat server: " + chatServer);
			
	            for (String service : MultiUserChat.getServiceNames(connection)) {
	            	Log.d("chat", "Service name: "+service);
	            	for (HostedRoom room : MultiUserChat.getHostedRooms(connection, service)) {
		            	Log.d("chat", "\tName: "+room.getName());
		            	Log.d("chat", "\tRoom JID: "+room.getJid());
		            	try {
			            	RoomInfo info = MultiUserChat.getRoomInfo(connection, room.getJid());
			            	Log.d("chat", 
			            			"\tDescription: " + info.getDescription() +
			            			"\nOccupantCount: " + info.getOccupantsCount() +
			            			"\nisPasswordProtected(): " + info.isPasswordProtected());
		            	} catch (XMPPException e) { // Ignored...
		            	}
	            	}
	            }
			}
		}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
	public void showRooms2() {
		// Logs the joined rooms of one fixed user JID, whoever is logged in.
		for (Iterator<String> items = 
				MultiUserChat.getJoinedRooms(connection, "user2@chat.example"); items.hasNext(); ) {
			Log.d("chat", "item : " + items.next());
		}
	}
	/**
	 * Orders rooms by longer names first, then by reverse lexical order for equal lengths. For
	 * example, "b", "aa", "ab" sort to "ab", "aa", "b".
	 */
	private class RoomNameComparatorDesc implements Comparator<HostedRoom> {
		public int compare(HostedRoom room1, HostedRoom room2) {

			if (room1.getName().length() == room2.getName().length()) {
				return room2.getName().compareTo(room1.getName());
			} else {
				return ((room2.getName().length() > room1.getName().length()) ? 1 : -1);
			}

		}
	}

	/**
	 * Copies the rooms hosted at service "php", sorts them with RoomNameComparatorDesc and logs
	 * each name and JID. A room-info query is made for each room, and any XMPPException propagates
	 * to the caller.
	 */
	public void showRooms1() throws XMPPException {
		List<HostedRoom> hr = new ArrayList<HostedRoom>(); 
		Collection<HostedRoom> hostedRoomsAll = MultiUserChat.getHostedRooms(connection, "php");
		for (HostedRoom hostedRoom : hostedRoomsAll) {
			hr.add(hostedRoom);
		}
		Collections.sort(hr, new RoomNameComparatorDesc());
		
		// The sublist spans the whole list, so every room is visited.
		List<HostedRoom> hrp = hr.subList(0, hr.size());
		for (HostedRoom hostedRoom : hrp) {
			RoomInfo info = MultiUserChat.getRoomInfo(connection, hostedRoom.getJid());
			Log.d("chat", "room : " + hostedRoom.getName() + ", jid : " +hostedRoom.getJid());
		}
	}
}
