/*
 * Wraps a byte[] KafkaConsumer, built with auto-commit off and subscribed to the given topics,
 * that one dedicated poll thread drives. consumeWithCommit starts that thread. The thread polls,
 * hands each record to recordHandler, and commits each non-empty batch synchronously. On exit it
 * closes the consumer and reports the read and committed counts. From another thread, close() sets
 * the volatile closed flag, wakes a blocked Kafka call and waits for the thread. If the thread was
 * never started, close() simply closes the consumer.
 */
package com.eldelia.common.kafka.simpler;

import com.eldelia.common.tuple.Tuple2;

import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * byte[] 키/값 KafkaConsumer 를 자체 스레드에서 poll 하고, poll 한 묶음을 처리한 뒤 offset 을 commit 한다.
 */
public class SimplerConsumer {

	private static final Logger logger = LoggerFactory.getLogger(SimplerConsumer.class);

	private final KafkaConsumer<byte[], byte[]> consumer;
	private final String name;
	private volatile boolean closed = false;
	private Thread pollThread;

	private SimplerConsumer(KafkaConsumer<byte[], byte[]> consumer, String name) {
		this.consumer = consumer;
		this.name = name;
	}

	public static SimplerConsumer createForTopics(List<Tuple2<String, Integer>> hostPorts, int receiveBufferBytes,
			List<String> topics, String groupId, String clientId, String autoOffsetReset, int fetchSizeBytes,
			int autoCommitIntervalMs) {
		Properties props = new Properties();
		// Joins host:port pairs with commas, e.g. [("h1",9092),("h2",9093)] gives
		// "h1:9092,h2:9093".
		props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG,
				hostPorts.stream().map(hp -> hp.t0 + ":" + hp.t1).collect(Collectors.joining(",")));
		props.put(ConsumerConfig.RECEIVE_BUFFER_CONFIG, receiveBufferBytes);
		props.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
		props.put(ConsumerConfig.CLIENT_ID_CONFIG, clientId);
		props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, autoOffsetReset);
		props.put(ConsumerConfig.MAX_PARTITION_FETCH_BYTES_CONFIG, fetchSizeBytes);
		props.put(ConsumerConfig.AUTO_COMMIT_INTERVAL_MS_CONFIG, autoCommitIntervalMs);
		// offsets are committed by consumeWithCommit once each polled batch is handled
		props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, false);
		KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(props, new ByteArrayDeserializer(),
				new ByteArrayDeserializer());
		consumer.subscribe(topics);
		// clientId doubles as the name, so the poll thread is called "simpler-consumer-" plus
		// clientId.
		return new SimplerConsumer(consumer, clientId);
	}

	/**
	 * 자체 스레드에서 poll 을 시작하고 바로 리턴한다. close() 후 finishHandler 가 (읽은 수, commit 한 수) 로 한 번 호출된다.
	 */
	public void consumeWithCommit(Consumer<ConsumerRecord<byte[], byte[]>> recordHandler,
			Consumer<Throwable> errorHandler, BiConsumer<Long, Long> finishHandler, long pollTimeoutMs) {
		pollThread = new Thread(() -> {
			long readCount = 0;
			long commitCount = 0;
			try {
				while (!closed) {
					ConsumerRecords<byte[], byte[]> records = consumer.poll(Duration.ofMillis(pollTimeoutMs));
					for (ConsumerRecord<byte[], byte[]> record : records) {
						readCount++;
						try {
							recordHandler.accept(record);
						} catch (Throwable th) {
							// A failing record is only reported. The loop goes on and the batch is
							// still committed, so a batch of 3 with one throwing record gives
							// readCount 3 and commitCount 3.
							errorHandler.accept(th);
						}
					}
					if (!records.isEmpty()) {
						try {
							consumer.commitSync();
						} catch (WakeupException ex) {
							// close() 의 wakeup 이 처리 중에 왔어도 처리한 묶음은 commit 한다
							consumer.commitSync();
						}
						// Reached only after a commit returned, so a batch whose commit threw is
						// not counted.
						commitCount += records.count();
					}
				}
			} catch (WakeupException ex) {
				// close() sets closed before calling wakeup, so the wakeup it causes ends the loop
				// quietly. A WakeupException seen while closed is still false is reported.
				if (!closed) errorHandler.accept(ex);
			} catch (Throwable th) {
				errorHandler.accept(th);
			} finally {
				// Runs on every exit path, so finishHandler is called once, after the consumer is
				// closed.
				consumer.close();
				finishHandler.accept(readCount, commitCount);
			}
		}, "simpler-consumer-" + name);
		pollThread.start();
	}

	/**
	 * poll 루프를 끝내고 KafkaConsumer 를 닫는다. finishHandler 가 끝날 때까지 기다린다.
	 */
	public void close() throws InterruptedException {
		closed = true;
		if (pollThread == null) {
			consumer.close();
			return;
		}
		consumer.wakeup();
		// Skipping the join when close() runs on the poll thread itself, e.g. from a handler,
		// keeps the thread from waiting on itself. The join gives up after 30 seconds.
		if (pollThread != Thread.currentThread()) {
			pollThread.join(TimeUnit.SECONDS.toMillis(30));
		}
		logger.info("[{}] consumer is closed", name);
	}
}
