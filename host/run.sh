#!/usr/bin/env bash
# Starts the stand-ins (panel API on 127.0.0.1:8765, velvovex-local on port 47831) and runs the
# real MainActivity under Robolectric against them. Usage: host/run.sh [seconds] [--boot]
set -euo pipefail
cd "$(dirname "$0")/.."
seconds=${1:-120}
boot=false
[ "${2:-}" = "--boot" ] && boot=true
mkdir -p target
python3 stubs/panel/panel_stub.py --port 8765 --apk target/resources.ap_ --out target/panel &
pids=$!
if [ -f stubs/local/local_stub.py ]; then
  python3 stubs/local/local_stub.py &
  pids="$pids $!"
fi
trap 'kill $pids 2>/dev/null' EXIT
sleep 1
for pid in $pids; do
  kill -0 "$pid" 2>/dev/null || { echo "a stand-in did not start (is its port in use?)" >&2; exit 1; }
done
mvn -q test-compile exec:exec -Dplayer.seconds="$seconds" -Dplayer.boot="$boot" -Dplayer.api=http://127.0.0.1:8765/
