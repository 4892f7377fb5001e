#!/usr/bin/env bash
# Starts kafka-client-rest with the hosts it needs, on loopback. In a JVM of their own, in the background:
# a ZooKeeper server (127.0.0.1:2181), a Kafka broker (127.0.0.1:9092), an Ignite server node holding the
# STATEFULEVENT state store (STATE_STORE, default StateStore; STATE_EXPIRY_SECONDS, default 60) and the
# Elasticsearch stand-in on es.server.port. ZooKeeper, Kafka and Ignite are the real servers from Maven Central.
# Then KafkaRest.main in the foreground, with rest.zk.classes.dir on its class path; Ctrl-C stops both.
# EXTRA_CP adds the deployment's own classes (criteria, cache records), e.g. EXTRA_CP=target/test-classes.
set -e
cd "$(dirname "$0")/.."
source stubs/classpath.sh
java $JAVA_OPENS -Dstate.store="${STATE_STORE:-StateStore}" -Dstate.expiry.seconds="${STATE_EXPIRY_SECONDS:-60}" \
  -cp "target/test-classes:target/classes:$TEST_CP:target/zk-classes" com.eldelia.TestHosts &
HOSTS=$!
trap 'kill $HOSTS' EXIT
java $JAVA_OPENS -cp "target/classes:$MAIN_CP:target/zk-classes${EXTRA_CP:+:$EXTRA_CP}" com.eldelia.kafka.rest.KafkaRest
