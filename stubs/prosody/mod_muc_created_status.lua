-- Stand-in for the chat server's room-creation reply as Smack 3.2.1 reads it: Smack keeps only the
-- last <status> of a MUC presence and MultiUserChat.create wants 201 there, while prosody puts
-- 110 after 201. This moves status 201 to the end of the presence the room's creator receives.
module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created;
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = tag;
			return nil;
		end
		return tag;
	end);
	if created then
		x:add_direct_child(created);
	end
end, 1);
