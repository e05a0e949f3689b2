#!/usr/bin/env bash
# Stand-in for the app's backend server: starts/stops MsmasServer.java (http :80, https :443 on 127.0.0.1).
# Usage: run.sh start | stop | status      (works from any cwd)
set -u
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
KEYSTORE="$DIR/keystore.jks"
PIDFILE="$DIR/server.pid"
LOG="$DIR/server.log"

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

answers() { # $1 = http|https, $2 = port: does a GET / get a 200?
    if command -v curl >/dev/null 2>&1; then
        [ "$(curl -sk -o /dev/null -w '%{http_code}' --max-time 2 "$1://127.0.0.1:$2/")" = 200 ]
    else
        (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null
    fi
}

case "${1:-}" in
start)
    if running; then echo "server already running (pid $(cat "$PIDFILE"))"; exit 0; fi
    rm -f "$PIDFILE"
    if [ ! -f "$KEYSTORE" ]; then
        keytool -genkeypair -keystore "$KEYSTORE" -storepass changeit -keypass changeit -alias msmas \
            -keyalg RSA -keysize 2048 -validity 3650 -dname CN=msmas-server.example \
            -ext SAN=dns:msmas-server.example,dns:survey-server.example >/dev/null 2>&1 || { echo "keytool failed" >&2; exit 1; }
        echo "created $KEYSTORE"
    fi
    nohup java "$DIR/MsmasServer.java" "$DIR/accounts.txt" "$KEYSTORE" >"$LOG" 2>&1 </dev/null &
    echo $! >"$PIDFILE"
    for _ in $(seq 60); do   # up to ~30 s
        if ! running; then
            echo "server exited during start-up; see $LOG:" >&2; tail -n 20 "$LOG" >&2
            rm -f "$PIDFILE"; exit 1
        fi
        if answers http 80 && answers https 443; then
            echo "server started (pid $(cat "$PIDFILE")), log $LOG"; exit 0
        fi
        sleep 0.5
    done
    echo "server did not answer on ports 80 and 443 within 30 s; see $LOG" >&2
    kill "$(cat "$PIDFILE")" 2>/dev/null; rm -f "$PIDFILE"; exit 1
    ;;
stop)
    if running; then
        pid="$(cat "$PIDFILE")"; kill "$pid"
        for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "server stopped (pid $pid)"
    else
        echo "server not running"
    fi
    rm -f "$PIDFILE"
    ;;
status)
    if running; then echo "running (pid $(cat "$PIDFILE"))"; else echo "not running"; exit 1; fi
    ;;
*)
    echo "usage: $0 start|stop|status" >&2; exit 2
    ;;
esac
