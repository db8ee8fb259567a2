#!/usr/bin/env bash
# Part of the stand-in server for the app's back ends (a test/dev replacement).
# Usage: bash stubs/server/start.sh <build-dir> [address]
# The address (default 127.0.0.1; any of 127.0.0.0/8) lets two builds on one machine each run
# their own stand-in; <build-dir>/stub-server/hosts maps every host of stubs/hosts to it.
# Compiles the stand-in, makes its TLS key and truststore, (re)starts it in the background and
# waits until it listens. It stops by itself when process $STUB_WATCH_PID (default: the caller,
# i.e. Maven's JVM) is gone.
set -euo pipefail

[ $# -ge 1 ] || { echo "usage: bash stubs/server/start.sh <build-dir> [address]" >&2; exit 2; }
IP=${2:-127.0.0.1}
HERE=$(cd "$(dirname "$0")" && pwd)
HOSTS="$HERE/../hosts"
mkdir -p "$1/stub-server"
OUT=$(cd "$1/stub-server" && pwd)
TLS="$OUT/tls"
PIDFILE="$OUT/server.pid"
LOG="$OUT/server.log"
WATCH=${STUB_WATCH_PID:-$PPID}
HTTPS_PORT=443
HTTP_PORT=8089
JBIN=${JAVA_HOME:+$JAVA_HOME/bin/}

fail() { echo "stub server: $*" >&2; exit 1; }
port_open() { (exec 3<>"/dev/tcp/$IP/$1") 2>/dev/null; }

# 1. Compile.
rm -rf "$OUT/classes"
mkdir -p "$OUT/classes"
"${JBIN}javac" --release 17 -encoding UTF-8 -d "$OUT/classes" "$HERE"/src/stub/*.java || fail "javac failed"

# 2. Key pair whose SAN lists every host in stubs/hosts; remade when that list changes.
SAN="$(awk '!/^#/ && NF >= 2 { printf "dns:%s,", $2 }' "$HOSTS")ip:127.0.0.1"
sed "s/^127\.0\.0\.1 /$IP /" "$HOSTS" > "$OUT/hosts"
mkdir -p "$TLS"
if [ ! -f "$TLS/server.p12" ] || [ ! -f "$TLS/truststore.p12" ] || [ "$(cat "$TLS/san.txt" 2>/dev/null)" != "$SAN" ]; then
    rm -f "$TLS/server.p12" "$TLS/truststore.p12" "$TLS/stub.pem"
    "${JBIN}keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext "SAN=$SAN" -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
        >/dev/null 2>&1 || fail "keytool -genkeypair failed"
    "${JBIN}keytool" -exportcert -rfc -alias stub -keystore "$TLS/server.p12" -storepass changeit \
        -file "$TLS/stub.pem" >/dev/null 2>&1 || fail "keytool -exportcert failed"
    "${JBIN}keytool" -importcert -noprompt -alias stub -file "$TLS/stub.pem" -keystore "$TLS/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1 || fail "keytool -importcert failed"
    echo "$SAN" > "$TLS/san.txt"
fi

# 3. Stop the stand-in left from an earlier run (only if the pid is still a stub.Server).
if [ -f "$PIDFILE" ]; then
    OLD=$(cat "$PIDFILE")
    if [ -r "/proc/$OLD/cmdline" ] && tr '\0' ' ' < "/proc/$OLD/cmdline" | grep -q 'stub\.Server'; then
        kill "$OLD" 2>/dev/null || true
        for _ in $(seq 50); do [ -d "/proc/$OLD" ] || break; sleep 0.1; done
    fi
    rm -f "$PIDFILE"
fi
for p in $HTTPS_PORT $HTTP_PORT; do
    port_open "$p" && fail "port $p is already in use by another process"
done

# 4. Start it and wait (30 s at most) until both ports accept connections.
nohup "${JBIN}java" -cp "$OUT/classes" stub.Server --bind "$IP" --https-port $HTTPS_PORT --http-port $HTTP_PORT \
    --tls-dir "$TLS" --seed "$HERE/seed.txt" --watch "$WATCH" </dev/null >"$LOG" 2>&1 &
PID=$!
echo "$PID" > "$PIDFILE"
for _ in $(seq 300); do
    if ! kill -0 "$PID" 2>/dev/null; then
        cat "$LOG" >&2
        fail "the server exited during start (log: $LOG)"
    fi
    if port_open $HTTPS_PORT && port_open $HTTP_PORT; then
        echo "stub server: pid $PID, https $IP:$HTTPS_PORT, http $IP:$HTTP_PORT, watching $WATCH, log $LOG"
        exit 0
    fi
    sleep 0.1
done
kill "$PID" 2>/dev/null || true
cat "$LOG" >&2
fail "not listening after 30 s (log: $LOG)"
