/*
 * Parses a custom inviter extension on group-chat packets into a MUCInviter. registerProvider must
 * run first, so that Smack's ProviderManager routes x elements in that namespace to
 * parseExtension.
 */
package org.jivesoftware.smackx.provider;

import android.util.Log;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.MUCInviter;
import org.xmlpull.v1.XmlPullParser;

public class MUCInviterProvider implements PacketExtensionProvider {

	public static void registerProvider() {
		Log.d("smack", "register MUCInviterProvider");
		ProviderManager.getInstance().addExtensionProvider(
				"x",
				"http://php.sds.com/muc#inviter",
				new MUCInviterProvider());
	}
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		MUCInviter invite = new MUCInviter();
		boolean done = false;
		// Reads events until the closing x tag. If no inviter element appears, the MUCInviter is
		// returned with no inviter set.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("inviter")) {
					// nextText also consumes the inviter end tag, so only the x end tag can stop
					// the loop.
					invite.setInviter(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("x")) {
					done = true;
				}
			}
		}
		return invite;
	}
}
