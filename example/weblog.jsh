// README example: stores example/weblog-meta.json in ZooKeeper at /eldelia/meta/DE1-ENT1 and produces
// one record of three Weblog events to its input topic, in the service's wire format.
// jshell --class-path "target/classes:$(cat target/main.cp)" example/weblog.jsh
import com.eldelia.common.event.*;
import com.eldelia.common.serializer.*;
import com.eldelia.common.serializer.impl.*;
import org.apache.kafka.clients.producer.*;
import org.apache.zookeeper.*;

var zk = new ZooKeeper("127.0.0.1:2181", 10000, e -> {});
for (String p : new String[] { "/eldelia", "/eldelia/meta" }) if (zk.exists(p, false) == null) zk.create(p, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
byte[] meta = java.nio.file.Files.readAllBytes(java.nio.file.Path.of("example/weblog-meta.json"));
if (zk.exists("/eldelia/meta/DE1-ENT1", false) == null) zk.create("/eldelia/meta/DE1-ENT1", meta, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
zk.close();

var codec = ExtEventMessageSerializer.builder().addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.INT).addEventFieldType(FieldType.DOUBLE).build();
var message = new EventMessage<ExtEvent>();
long now = System.currentTimeMillis();
message.events = new ExtEvent[] { new ExtEvent(now, new Object[] { "c1", 3, 1.5 }), new ExtEvent(now + 1, new Object[] { "c2", 5, 2.5 }), new ExtEvent(now + 2, new Object[] { null, 7, 3.5 }) };
var props = new java.util.Properties();
props.put("bootstrap.servers", "127.0.0.1:9092");
props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
props.put("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
try (var producer = new KafkaProducer<String, byte[]>(props)) { producer.send(new ProducerRecord<>("weblog-in", "k1", codec.serialize(message))).get(); }
/exit
