#!/usr/bin/env bash
# Builds everything and runs all tests: the unit tests (Maven Surefire), then the workbench tests
# inside the Eclipse runtime that the start command assembles.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mvn -B install

port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
rm -rf target/run/prefs
mkdir -p target/run
log=target/run/workbench-tests.log
SKIP_BUILD=1 MARKETPLACE_SERVER_URL="http://127.0.0.1:$port/" \
	MARKETPLACE_VM_ARGS="-Djava.util.prefs.userRoot=$root/target/run/prefs" \
	bash eclipse/start.sh tests/workbench/target/marketplace-client-workbench-tests-1.0.0.jar > "$log" 2>&1 &
workbench=$!
# the runner prints its result and closes the workbench; give it a minute to exit after that
for _ in $(seq 600); do grep -aqE '^[0-9]+ passed, [0-9]+ failed$' "$log" && break; kill -0 $workbench 2>/dev/null || break; sleep 2; done
for _ in $(seq 30); do kill -0 $workbench 2>/dev/null || break; sleep 2; done
kill $workbench 2>/dev/null || true
wait $workbench || true
cat "$log"
result=$(grep -aE '^[0-9]+ passed, [0-9]+ failed$' "$log" | tail -1 || true)
echo "workbench: ${result:-0 passed, 1 failed}"
[[ "$result" == *" passed, 0 failed" ]]
