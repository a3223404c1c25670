-- Stand-in for the chat server's room-invitation extension: each invitation a room passes on
-- carries <x xmlns="http://php.sds.com/muc#inviter"><inviter>bare JID</inviter></x>
-- naming who sent it (read by org.jivesoftware.smackx.provider.MUCInviterProvider).
local jid_bare = require "util.jid".bare;

module:hook("muc-invite", function(event)
	event.stanza:reset()
		:tag("x", { xmlns = "http://php.sds.com/muc#inviter" })
			:tag("inviter"):text(jid_bare(event.incoming.attr.from)):up()
		:up();
end);
