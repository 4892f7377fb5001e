#!/usr/bin/env bash
# Runs a main class of the service against the hosts of stubs/start.sh, with the service's class path,
# e.g. stubs/run.sh com.eldelia.ignite.loader.ObzReloadCache Customer.
# EXTRA_CP adds the deployment's own classes (cache records), e.g. EXTRA_CP=target/test-classes.
set -e
cd "$(dirname "$0")/.."
source stubs/classpath.sh
MAIN=$1
shift
exec java $JAVA_OPENS -cp "target/classes:$MAIN_CP:target/zk-classes${EXTRA_CP:+:$EXTRA_CP}" "$MAIN" "$@"
