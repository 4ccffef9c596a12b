#!/bin/bash
# Starts the Supervisor app's backend: PostgreSQL 15 + PostGIS cluster "parse" on port 5433 and the
# Parse Server of index.js on http://127.0.0.1:1337/parse (background; pid in server.pid, log in
# server.log). Installs what is missing first. Idempotent: exits at once if the server already answers.
set -euo pipefail
cd "$(dirname "$0")"
HEALTH=http://127.0.0.1:1337/parse/health

healthy() { curl -fs "$HEALTH" 2>/dev/null | grep -q '"ok"'; }
if healthy; then echo "Parse Server already running"; exit 0; fi

if ! dpkg -s postgresql-15 postgresql-15-postgis-3 >/dev/null 2>&1; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql-15 postgresql-15-postgis-3
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

pg_lsclusters -h | grep -q '^15 *parse ' || pg_createcluster 15 parse -p 5433
pg_lsclusters -h | grep -q '^15 *parse .*online' || pg_ctlcluster 15 parse start
psql() { (cd / && runuser -u postgres -- psql -p 5433 -v ON_ERROR_STOP=1 -qtA "$@"); }
[ "$(psql -c "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] ||
  psql -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(psql -c "SELECT 1 FROM pg_database WHERE datname='supervisor'")" = 1 ] ||
  psql -c "CREATE DATABASE supervisor OWNER parse"
psql -d supervisor -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis"

nohup node index.js >>server.log 2>&1 &
echo $! >server.pid
for _ in $(seq 60); do
  if healthy; then echo "Parse Server running at http://127.0.0.1:1337/parse (pid $(cat server.pid))"; exit 0; fi
  kill -0 "$(cat server.pid)" 2>/dev/null || break
  sleep 1
done
echo "Parse Server did not become healthy; end of server.log:" >&2
tail -n 30 server.log >&2
exit 1
