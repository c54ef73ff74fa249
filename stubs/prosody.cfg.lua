-- Stand-in XMPP server config (test fixture, not the operator's server): Prosody 0.12 on
-- 127.0.0.1:5222 for JPmobile's agents (chat-server.example) and the center (relay.example).
-- RUN_DIR is replaced by stubs/servers.sh setup; start: prosody --config RUN_DIR/prosody/prosody.cfg.lua -F
run_as_root = true            -- CI and sessions run as root; mod_posix refuses root otherwise
pidfile = "RUN_DIR/prosody/run/prosody.pid"
data_path = "RUN_DIR/prosody/data"
plugin_paths = { }
admins = { }

interfaces = { "127.0.0.1" }  -- loopback only
c2s_ports = { 5222 }
modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix";
}
modules_disabled = { "s2s" }  -- both domains live here; no server-to-server

authentication = "internal_hashed"  -- accounts: prosodyctl register (servers.sh setup, backend)
c2s_require_encryption = true       -- STARTTLS required, as the app's SecurityMode.required
allow_registration = false

certificates = "RUN_DIR/tls"
ssl = {
    certificate = "RUN_DIR/tls/server.crt";
    key = "RUN_DIR/tls/server.key";
}

log = {
    { levels = { min = "info" }, to = "file", filename = "RUN_DIR/prosody/prosody.log" };
}

VirtualHost "chat-server.example"  -- agents (userN@chat-server.example)
VirtualHost "relay.example"        -- the center (center01@relay.example)
