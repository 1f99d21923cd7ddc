-- Stand-in for the app's IM server (the original is not available): Debian's Prosody for the IM
-- client (Smack 3.2.1) on loopback port 6222, domain "localhost", group rooms on
-- conference.localhost. Started by start.sh; paths come from $XMPP_DATA (ENV_FOO = os.getenv("FOO")).

run_as_root = true                 -- CI runs as root; without it Prosody refuses, then hangs
data_path = ENV_XMPP_DATA
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
certificates = ENV_XMPP_DATA .. "/certs"
log = { { levels = { min = "info" }, to = "file", filename = ENV_XMPP_DATA .. "/prosody.log" } }

interfaces = { "127.0.0.1" }
c2s_ports = { 6222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
legacy_ssl_ports = { }

modules_enabled = { "disco"; "roster"; "saslauth"; "register"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }

-- Smack 3.2.1 has no SCRAM: SASL PLAIN over the (loopback) cleartext stream
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- accounts are created by the client before its first login (in-band registration, XEP-0077)
allow_registration = true
authentication = "internal_hashed"
-- all accounts, offline messages and rooms are gone when the server stops
storage = "memory"

VirtualHost "localhost"

Component "conference.localhost" "muc"
  restrict_room_creation = false
  muc_room_locking = false           -- Smack 3.2.1 cannot create locked rooms on Prosody 0.12
  muc_room_default_persistent = true
  muc_room_default_public = true
