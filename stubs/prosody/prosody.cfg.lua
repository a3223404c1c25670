-- Stand-in for the chat app's XMPP server: Debian's prosody on 127.0.0.1:5222, plain TCP,
-- PLAIN login, host server.example with the room service conference.server.example.
-- run.sh sets PROSODY_RUN_DIR (data, pidfile, log) and PROSODY_STUB_DIR (this folder).
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
data_path = ENV_PROSODY_RUN_DIR .. "/data"
pidfile = ENV_PROSODY_RUN_DIR .. "/prosody.pid"
log = { info = ENV_PROSODY_RUN_DIR .. "/prosody.log"; error = ENV_PROSODY_RUN_DIR .. "/prosody.err" }
plugin_paths = { ENV_PROSODY_STUB_DIR }
certificates = ENV_PROSODY_RUN_DIR .. "/certs" -- left empty: no TLS

modules_enabled = { "disco", "roster", "saslauth", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs", "http" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "server.example"
	modules_enabled = { "muc_created_status" }

Component "conference.server.example" "muc"
	restrict_room_creation = false
	modules_enabled = { "muc_inviter" }
