#!/usr/bin/env bash
# Stand-in servers for JPmobile's tests (test fixture, not app code): prosody (XMPP, 127.0.0.1:5222)
# and the backend stand-in stubs/server/backend (HTTP :80, HTTPS :443, center01@relay.example).
# usage: stubs/servers.sh install|setup|start|stop      (as root: ports 80/443)
#   install  apt packages;  setup  TLS material, prosody config, backend build, XMPP accounts;
#   start    prosody + backend in the background, waits until all is up;  stop  ends both.
# Run folder: $RUN_DIR or target/run (pom.xml's surefire reads target/run/tls/truststore.p12).
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
RUN=${RUN_DIR:-$BASE/target/run}
mkdir -p "$RUN" && RUN=$(cd "$RUN" && pwd)
TLS=$RUN/tls
CFG=$RUN/prosody/prosody.cfg.lua
HOSTS=$BASE/stubs/hosts
CLASSES=$RUN/backend-classes

wait_port() {  # wait_port PORT up|down
  for _ in $(seq 1 150); do
    if (exec 3<>/dev/tcp/127.0.0.1/"$1") 2>/dev/null; then [ "$2" = up ] && return 0
    else [ "$2" = down ] && return 0; fi
    sleep 0.2
  done
  echo "port $1 not $2" >&2; return 1
}

build() {  # the backend: javac into $CLASSES (independent of whether the app compiles)
  [ "$RUN/cp.txt" -nt "$BASE/pom.xml" ] ||
    (cd "$BASE" && mvn -q dependency:build-classpath -Dmdep.outputFile="$RUN/cp.txt")
  [ -d "$CLASSES" ] && [ -z "$(find "$BASE/stubs/server" "$RUN/cp.txt" -newer "$CLASSES")" ] && return 0  # up to date
  rm -rf "$CLASSES" && mkdir -p "$CLASSES"
  javac -nowarn -d "$CLASSES" -cp "$(cat "$RUN/cp.txt")" "$BASE"/stubs/server/backend/*.java
}

backend() {  # backend [args]: the backend program (exec: run it in a subshell or with &)
  exec java -Djdk.net.hosts.file="$HOSTS" -Djavax.net.ssl.trustStore="$TLS/truststore.p12" \
    -Djavax.net.ssl.trustStorePassword=changeit -Dbackend.run="$RUN" \
    -cp "$CLASSES:$(cat "$RUN/cp.txt")" backend.Backend "$@"
}

stop_pid() {  # stop_pid FILE: end the process whose id FILE holds, and wait for it
  [ -f "$1" ] || return 0
  local pid; pid=$(cat "$1")
  kill "$pid" 2>/dev/null || true
  for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
  rm -f "$1"
}

case "${1:-}" in
  install)
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y prosody openssl aapt android-framework-res
    ;;
  setup)
    mkdir -p "$TLS" "$RUN/prosody/data" "$RUN/prosody/run"
    sed "s#RUN_DIR#$RUN#g" "$BASE/stubs/prosody.cfg.lua" > "$CFG"
    # one self-signed certificate whose SANs are every name in stubs/hosts (localhost excepted)
    sans=$(grep -v '^\s*#' "$HOSTS" | awk '{for (i = 2; i <= NF; i++) print $i}' | grep -vx localhost \
           | sort -u | sed 's/^/DNS:/' | paste -sd, -)
    rm -f "$TLS"/server.key "$TLS"/server.crt "$TLS"/server.p12 "$TLS"/truststore.p12
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 -keyout "$TLS/server.key" \
      -out "$TLS/server.crt" -subj "/CN=chat-server.example" -addext "subjectAltName=$sans" 2>/dev/null
    keytool -importcert -noprompt -alias jpmobile-stub -file "$TLS/server.crt" \
      -keystore "$TLS/truststore.p12" -storetype PKCS12 -storepass changeit
    openssl pkcs12 -export -in "$TLS/server.crt" -inkey "$TLS/server.key" -name server \
      -out "$TLS/server.p12" -passout pass:changeit
    build
    (backend accounts) # prosodyctl register: center01@relay.example and every agent in Data
    ;;
  start)
    [ -f "$CFG" ] || { echo "run '$0 setup' first" >&2; exit 1; }
    build              # again only if stubs/server changed since setup
    prosody --config "$CFG" -F >> "$RUN/prosody/stdout.log" 2>&1 &
    wait_port 5222 up
    rm -f "$RUN/backend.ready"
    backend >> "$RUN/backend.log" 2>&1 &
    echo $! > "$RUN/backend.pid"
    for _ in $(seq 1 150); do   # written once HTTP(S) listen and the center is logged in
      [ -f "$RUN/backend.ready" ] && break
      kill -0 "$(cat "$RUN/backend.pid")" 2>/dev/null || { tail -20 "$RUN/backend.log" >&2; exit 1; }
      sleep 0.2
    done
    [ -f "$RUN/backend.ready" ] || { echo "backend not ready, see $RUN/backend.log" >&2; exit 1; }
    wait_port 80 up && wait_port 443 up
    echo "up: prosody pid $(cat "$RUN/prosody/run/prosody.pid"), backend pid $(cat "$RUN/backend.pid"); logs in $RUN"
    ;;
  stop)
    stop_pid "$RUN/backend.pid"
    stop_pid "$RUN/prosody/run/prosody.pid"
    wait_port 80 down && wait_port 443 down && wait_port 5222 down
    ;;
  *) echo "usage: $0 install|setup|start|stop" >&2; exit 2 ;;
esac
