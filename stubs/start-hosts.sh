#!/usr/bin/env bash
# Starts, on loopback, the hosts kafka-client-rest needs, in one JVM: a ZooKeeper server (127.0.0.1:2181),
# a Kafka broker (127.0.0.1:9092), an Ignite server node holding the STATEFULEVENT state store
# (STATE_STORE, default StateStore; STATE_EXPIRY_SECONDS, default 60) and the Elasticsearch stand-in on es.server.port.
# ZooKeeper, Kafka and Ignite are the real servers from Maven Central; only Elasticsearch is a stand-in.
set -e
cd "$(dirname "$0")/.."
source stubs/classpath.sh
exec java $JAVA_OPENS -Dstate.store="${STATE_STORE:-StateStore}" -Dstate.expiry.seconds="${STATE_EXPIRY_SECONDS:-60}" \
  -cp "target/test-classes:target/classes:$TEST_CP:target/zk-classes" com.eldelia.TestHosts
