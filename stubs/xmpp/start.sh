#!/bin/bash
# Starts the chat server (prosody) in the background unless it is running.
set -e
cd "$(dirname "$0")/../.."
export XMPP_DIR="$PWD/target/prosody"
CONFIG="$PWD/stubs/xmpp/prosody.cfg.lua"
mkdir -p "$XMPP_DIR"

if [ ! -s "$XMPP_DIR/chatserver.example.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 \
		-subj "/CN=chatserver.example" \
		-keyout "$XMPP_DIR/chatserver.example.key" \
		-out "$XMPP_DIR/chatserver.example.crt" 2>/dev/null
fi

if ! prosodyctl --config "$CONFIG" status >/dev/null 2>&1; then
	prosody --config "$CONFIG" -D
fi

for i in $(seq 1 50); do
	if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
		exit 0
	fi
	sleep 0.2
done
echo "prosody did not open 127.0.0.1:5222; see $XMPP_DIR/prosody.err" >&2
exit 1
