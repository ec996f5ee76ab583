#!/bin/bash
# Starts the local stand-in of the app's XMPP server: Debian's prosody (apt-get install prosody)
# with the app's server logic (mod_oncon, mod_oncon_send, mod_auth_oncon_token in this directory),
# in the foreground. c2s 127.0.0.1:5222 (STARTTLS required, RUN/certs/server.crt/.key), HTTP
# 127.0.0.1:5280, VirtualHost im.corp.example. Usage: bash stubs/prosody/run.sh RUN
# Writes RUN/prosody/prosody.cfg.lua from prosody.cfg.lua.in; log RUN/prosody/prosody.log, data
# RUN/prosody/data; reads RUN/xmpp/tokens/<username> and RUN/xmpp/groups/<roomid>.
set -e
RUN=$(realpath -m "${1:?usage: run.sh RUN}")
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$RUN/prosody/data" "$RUN/xmpp/tokens" "$RUN/xmpp/groups"
sed -e "s|@RUN@|$RUN|g" -e "s|@PLUGINS@|$HERE|g" "$HERE/prosody.cfg.lua.in" > "$RUN/prosody/prosody.cfg.lua"
exec prosody --config "$RUN/prosody/prosody.cfg.lua" -F
