#!/bin/bash
# Stops the Parse Server that start.sh started (by the pid in server.pid); the PostgreSQL cluster keeps running.
cd "$(dirname "$0")"
[ -f server.pid ] || { echo "no server.pid"; exit 0; }
pid=$(cat server.pid)
if kill "$pid" 2>/dev/null; then
  for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
  echo "Parse Server (pid $pid) stopped"
fi
rm -f server.pid
