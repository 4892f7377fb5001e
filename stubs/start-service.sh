#!/usr/bin/env bash
# Starts kafka-client-rest (KafkaRest.main) with rest.zk.classes.dir on its class path.
# Run stubs/start-hosts.sh first: the service's Ignite client waits for the Ignite server node.
# With an argument, runs that main class instead, e.g. com.eldelia.ignite.loader.ObzInitialLoader.
# EXTRA_CP adds the deployment's own classes (criteria, cache records), e.g. EXTRA_CP=target/test-classes.
set -e
cd "$(dirname "$0")/.."
source stubs/classpath.sh
MAIN=${1:-com.eldelia.kafka.rest.KafkaRest}
shift || true
exec java $JAVA_OPENS -cp "target/classes:$MAIN_CP:target/zk-classes${EXTRA_CP:+:$EXTRA_CP}" "$MAIN" "$@"
