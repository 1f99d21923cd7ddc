#!/bin/bash
# Starts the IM server (Prosody, config beside this script) in the background on 127.0.0.1:6222,
# unless something listens there already; returns once the port accepts connections.
# Stop it with: kill "$(cat "$XMPP_DATA/prosody.pid")"  (XMPP_DATA defaults to /tmp/selnorio-prosody).
HERE="$(cd "$(dirname "$0")" && pwd)"
export XMPP_DATA="${XMPP_DATA:-${TMPDIR:-/tmp}/selnorio-prosody}"
up() { (exec 3<>/dev/tcp/127.0.0.1/6222) 2>/dev/null; }
up && exit 0
command -v prosody >/dev/null || { echo "prosody is not installed: run ./install-deps.sh" >&2; exit 1; }
mkdir -p "$XMPP_DATA/certs"
prosody --config "$HERE/prosody.cfg.lua" -D
for i in $(seq 1 50); do
  up && { echo "prosody on 127.0.0.1:6222, pid $(cat "$XMPP_DATA/prosody.pid")"; exit 0; }
  sleep 0.1
done
echo "prosody did not open 127.0.0.1:6222:" >&2
cat "$XMPP_DATA/prosody.log" >&2
exit 1
