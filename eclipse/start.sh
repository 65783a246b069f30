#!/usr/bin/env bash
# Builds the plug-in, assembles the Eclipse IDE runtime, starts the stub marketplace server on a
# free loopback port and starts the workbench with the plug-in's settings pointing at it. Without a
# display it starts Xvfb. It ends the processes it started when the workbench closes.
#   MARKETPLACE_ACCOUNT   account of the stub server (email:password), default user@example.com:secret
#   MARKETPLACE_SERVER_URL  use this server instead of starting the stub server
#   MARKETPLACE_VM_ARGS   more JVM options for the workbench; arguments: more bundles to install
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
run="$root/target/run"
pids=()
cleanup() { for pid in "${pids[@]}"; do kill "$pid" 2>/dev/null || true; done; }
trap cleanup EXIT
trap "exit 143" TERM INT

[ -n "${SKIP_BUILD:-}" ] || mvn -q -B install -DskipTests
bash eclipse/assemble.sh target/eclipse "$@"
framework=$(ls target/eclipse/plugins/org.eclipse.osgi-*.jar)

server_url=${MARKETPLACE_SERVER_URL:-}
if [ -z "$server_url" ]; then
	mkdir -p "$run"
	java -jar stubs/target/marketplace-client-stubs-1.0.0.jar 0 --account "${MARKETPLACE_ACCOUNT:-user@example.com:secret}" > "$run/server.out" &
	pids+=($!)
	for _ in $(seq 100); do [ -s "$run/server.out" ] && break; sleep 0.1; done
	server_url=$(head -1 "$run/server.out")
	echo "Stub marketplace server: $server_url"
fi
frontend_url=${server_url%/}

if [ -z "${DISPLAY:-}" ]; then
	display=:$((90 + RANDOM % 100))
	Xvfb "$display" -screen 0 1600x1000x24 -nolisten tcp &
	pids+=($!)
	export DISPLAY=$display
	sleep 1
	if command -v openbox > /dev/null; then
		openbox &
		pids+=($!)
	fi
fi
export GDK_BACKEND=x11 NO_AT_BRIDGE=1 WEBKIT_DISABLE_COMPOSITING_MODE=1
[ "$(id -u)" != 0 ] || export WEBKIT_DISABLE_SANDBOX_THIS_IS_DANGEROUS=1

workspace=$(mktemp -d)
# shellcheck disable=SC2086
java -Xmx1g -Dosgi.framework="file:$root/$framework" \
	-Dvelmetia.marketplace.environment="${MARKETPLACE_ENVIRONMENT:-staging}" \
	-Dvelmetia.marketplace.serverUrl="$server_url" \
	-Dvelmetia.marketplace.frontendUrl="$frontend_url" \
	-Dvelmetia.marketplace.accountUrl="$frontend_url/account" \
	-Dvelmetia.marketplace.sandboxAccessUrl="$frontend_url/sandbox/signin" \
	${MARKETPLACE_VM_ARGS:-} \
	-jar target/eclipse/launcher.jar -install "$root/target/eclipse" -configuration "$root/target/eclipse/configuration" \
	-data "$workspace" \
	-application org.eclipse.ui.ide.workbench -consoleLog -clearPersistedState -nosplash &
pids+=($!)
wait "${pids[-1]}"
