-- The push provider's XMPP server for the tests: Debian's prosody, in the clear, on loopback only.
-- Start: prosody -F --config stubs/prosody.cfg.lua  (MYMsgPushTest starts it when nothing listens on 5222)
run_as_root = true
pidfile = "/tmp/iriseandroid-prosody/prosody.pid"
data_path = "/tmp/iriseandroid-prosody"
log = { info = "*console" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "localhost.localdomain"
