#!/bin/bash
# Firebird for this module: installs Firebird 3.0 from Debian's packages when missing, starts the
# server when it is not running, makes the SIPWEB user and creates a database from the schema
# (src/main/resources/sql/sipweb-firebird.sql). Safe to run twice: an existing database is kept,
# unless --fresh is given, which drops it and creates it anew.
#   scripts/db.sh [--fresh] [database file]   (default /var/lib/firebird/3.0/data/sipweb.fdb)
set -euo pipefail
cd "$(dirname "$0")/.."

FRESH=0
if [ "${1:-}" = "--fresh" ]; then FRESH=1; shift; fi
DB="${1:-/var/lib/firebird/3.0/data/sipweb.fdb}"
DB_USER=SIPWEB
DB_PASSWORD=sipweb
SCHEMA=src/main/resources/sql/sipweb-firebird.sql

if ! command -v isql-fb >/dev/null || [ ! -x /usr/sbin/fbguard ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server firebird3.0-utils >/dev/null
fi

port_open() { (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; }
if ! port_open; then
    mkdir -p /run/firebird3.0
    chown firebird:firebird /run/firebird3.0
    runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
    for _ in $(seq 1 50); do port_open && break; sleep 0.2; done
    port_open || { echo "db.sh: Firebird did not start" >&2; exit 1; }
fi

# shellcheck disable=SC1091
. /etc/firebird/3.0/SYSDBA.password
# The security database takes no remote connections: the user is made from a scratch database.
SCRATCH=/var/lib/firebird/3.0/data/sipweb-users.fdb
rm -f "$SCRATCH"
isql-fb -q >/dev/null <<SQL
CREATE DATABASE 'localhost:$SCRATCH' USER '$ISC_USER' PASSWORD '$ISC_PASSWORD';
CREATE OR ALTER USER $DB_USER PASSWORD '$DB_PASSWORD';
GRANT CREATE DATABASE TO USER $DB_USER;
COMMIT;
DROP DATABASE;
SQL

mkdir -p "$(dirname "$DB")"
chown firebird:firebird "$(dirname "$DB")" 2>/dev/null || true
if [ -e "$DB" ] && [ "$FRESH" = 1 ]; then
    echo "DROP DATABASE;" | isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD" "localhost:$DB"
fi
if [ ! -e "$DB" ]; then
    {
        echo "SET SQL DIALECT 3;"
        echo "CREATE DATABASE 'localhost:$DB' USER '$DB_USER' PASSWORD '$DB_PASSWORD' PAGE_SIZE 16384 DEFAULT CHARACTER SET UTF8;"
        cat "$SCHEMA"
        echo "COMMIT;"
    } | isql-fb -q -b -e >/tmp/sipweb-db.log 2>&1 || { cat /tmp/sipweb-db.log >&2; exit 1; }
    echo "db.sh: created $DB"
else
    echo "db.sh: $DB already there"
fi
