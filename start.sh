#!/usr/bin/env bash
# Starts the launcher under Robolectric against the CDN stand-in (stubs/cdn served on 127.0.0.1:18080).
# Pass -Dstart.accept=true to accept the privacy dialog as well.
set -euo pipefail
cd "$(dirname "$0")"
python3 -m http.server 18080 --bind 127.0.0.1 --directory stubs/cdn >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Pstart "$@"
