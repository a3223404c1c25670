#!/usr/bin/env bash
# Starts or stops the stand-in XMPP server (Debian's prosody with prosody.cfg.lua here).
# Usage: run.sh start|stop. Data, pidfile and logs go to $PROSODY_RUN_DIR (default target/prosody).
# start empties the data folder, registers user1/user1pass and user2/user2pass on server.example, then waits for port 5222.
set -u
here="$(cd "$(dirname "$0")" && pwd)"
export PROSODY_STUB_DIR="$here"
export PROSODY_RUN_DIR="${PROSODY_RUN_DIR:-$here/../../target/prosody}"
cfg="$here/prosody.cfg.lua"

stop() {
    pidfile="$PROSODY_RUN_DIR/prosody.pid"
    [ -s "$pidfile" ] || return 0
    pid=$(cat "$pidfile")
    kill "$pid" 2>/dev/null || return 0
    for i in $(seq 50); do
        kill -0 "$pid" 2>/dev/null || return 0
        sleep 0.1
    done
    kill -9 "$pid" 2>/dev/null
    return 0
}

case "${1:-}" in
start)
    stop
    if (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then
        echo "port 5222 is already in use (another XMPP server?)" >&2
        exit 1
    fi
    rm -rf "$PROSODY_RUN_DIR/data" # each start begins with no rosters, rooms or pending requests
    mkdir -p "$PROSODY_RUN_DIR/data" "$PROSODY_RUN_DIR/certs"
    export PROSODY_RUN_DIR="$(cd "$PROSODY_RUN_DIR" && pwd)"
    prosodyctl --config "$cfg" register user1 server.example user1pass || exit 1
    prosodyctl --config "$cfg" register user2 server.example user2pass || exit 1
    nohup prosody --config "$cfg" -F > "$PROSODY_RUN_DIR/console.log" 2>&1 &
    for i in $(seq 100); do
        (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
        kill -0 $! 2>/dev/null || break
        sleep 0.1
    done
    echo "prosody did not start; see $PROSODY_RUN_DIR" >&2
    exit 1
    ;;
stop)
    stop
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
