#!/usr/bin/env bash
# Starts the stand-ins (panel API on 127.0.0.1:8765, velvovex-local on port 47831) and runs the
# real MainActivity under Robolectric against them. Usage: host/run.sh [seconds] [--boot [screen]]
# --boot: the device was paired (code BOOT01, to the screen of panel-data.json named, "signage" by
# default) before it rebooted; the host sends the boot broadcast instead of opening the activity.
set -euo pipefail
cd "$(dirname "$0")/.."
seconds=${1:-120}
boot=false
code=
paired=()
if [ "${2:-}" = "--boot" ]; then
  boot=true
  code=BOOT01
  paired=(--paired "BOOT01=${3:-signage}")
fi
mkdir -p target
python3 stubs/panel/panel_stub.py --port 8765 --apk target/resources.ap_ --out target/panel "${paired[@]}" &
pids=$!
python3 stubs/local/local_stub.py &
pids="$pids $!"
trap 'kill $pids 2>/dev/null' EXIT
sleep 1
for pid in $pids; do
  kill -0 "$pid" 2>/dev/null || { echo "a stand-in did not start (is its port in use?)" >&2; exit 1; }
done
mvn -q test-compile exec:exec -Dplayer.seconds="$seconds" -Dplayer.boot="$boot" -Dplayer.code="$code" -Dplayer.api=http://127.0.0.1:8765/
