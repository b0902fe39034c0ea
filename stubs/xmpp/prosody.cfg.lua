-- Chat server for the tests: prosody on 127.0.0.1:5222, c2s only.
-- start.sh and account.sh set XMPP_DIR to the absolute path of target/prosody.
local dir = ENV_XMPP_DIR

run_as_root = true
data_path = dir
pidfile = dir .. "/prosody.pid"
log = {
	info = dir .. "/prosody.log";
	error = dir .. "/prosody.err";
}

modules_enabled = { "roster"; "tls"; "legacyauth" }
modules_disabled = { "s2s"; "s2s_auth_certs" }

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true

authentication = "internal_hashed"
storage = "internal"
allow_registration = false

-- start.sh makes chatserver.example.crt and .key here; prosody finds them by name.
certificates = dir

VirtualHost "chatserver.example"
