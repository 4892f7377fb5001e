/*
 * Checks that a record handled while close() runs on another thread is still committed. The
 * handler blocks until released, close() is started during that wait, and the finish handler must
 * report one committed record.
 */
package com.eldelia.common.kafka.simpler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldelia.TestHosts;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.common.tuple.Tuple2;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SimplerConsumerTest {

	@Test
	public void aBatchHandledWhileClosingIsCommitted() throws Exception {
		// With no field types and no events, this writes one Kafka record carrying an empty event
		// message.
		TestHosts.produce("simpler-close", "k", ExtEventMessageSerializer.builder().build());
		String[] broker = TestHosts.kafkaBrokers().split(":");
		SimplerConsumer consumer = SimplerConsumer.createForTopics(Arrays.asList(new Tuple2<>(broker[0], Integer.parseInt(broker[1]))),
				65536, Arrays.asList("simpler-close"), "simpler-group", "simpler-client", "earliest", 1048576, 1000);
		CountDownLatch handling = new CountDownLatch(1), release = new CountDownLatch(1);
		CompletableFuture<Long> finished = new CompletableFuture<>();
		consumer.consumeWithCommit(record -> {
			handling.countDown();
			try {
				release.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, th -> { }, (read, committed) -> finished.complete(committed), 200);
		assertTrue(handling.await(30, TimeUnit.SECONDS));
		// close() waits on the poll thread, which is blocked in the handler, so it has to run on a
		// thread of its own.
		Thread closer = new Thread(() -> {
			try {
				consumer.close();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		closer.start();
		Thread.sleep(500); // close() is waiting for the record being handled
		release.countDown();
		closer.join();

		// After release, the wakeup from close() lands in commitSync. 1 committed shows that the
		// retried commit went through.
		assertEquals("the handled record is committed", 1L, (long) finished.get(30, TimeUnit.SECONDS));
	}
}
