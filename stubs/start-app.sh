#!/usr/bin/env bash
# Starts JPmobile: the servers' stand-ins, then the launcher activity (Splash) under Robolectric with the
# phone's part set (permissions, an IMEI) and nothing more; prints the screen it lands on, stops the servers.
# usage: stubs/start-app.sh   (as root; once before: servers.sh install, mvn -q test-compile)
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/run/prosody/prosody.cfg.lua ] || bash stubs/servers.sh setup > /dev/null
bash stubs/servers.sh start
trap 'bash stubs/servers.sh stop' EXIT
mvn -q test -Dtest=App -Dsurefire.failIfNoSpecifiedTests=false
