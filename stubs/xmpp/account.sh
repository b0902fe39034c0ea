#!/bin/bash
# account.sh USER PASS: creates USER@chatserver.example with PASS, or sets PASS if it exists.
set -e
cd "$(dirname "$0")/../.."
export XMPP_DIR="$PWD/target/prosody"
mkdir -p "$XMPP_DIR"
prosodyctl --config "$PWD/stubs/xmpp/prosody.cfg.lua" register "$1" chatserver.example "$2" >/dev/null
