/*
 * Tests the rensalor connection layer over a local SSL link between one ClientConnectionManager
 * server and one ConnectionManager client, set up once and shared by all tests. Each side's
 * inbound listener pushes every received MsgWrapper into its own blocking queue, which tests poll
 * with timeouts. The setup's hello message checks the link and also captures the server-side
 * StreamID of the client, which the tests use to address it.
 */
package rensalor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valsaza.sypbatch.TestKeys;
import com.valsaza.sypbatch.common.msg.ReplyMsg;

class ClientConnectionManagerTest {

	static Properties props = new Properties();
	static ClientConnectionManager server;
	static LinkedBlockingQueue<MsgWrapper> atServer = new LinkedBlockingQueue<>();
	static LinkedBlockingQueue<MsgWrapper> atClient = new LinkedBlockingQueue<>();
	static ConnectionManager client;
	static StreamID clientSid;

	@BeforeAll
	static void connect() throws Exception {
		TestKeys.localConnection(props, new File("rensalor-test/keystore"));

		server = ClientConnectionManager.create(props);
		server.getInboundQueue().setListener(m -> atServer.add((MsgWrapper) m));
		server.getInboundQueue().startDispatch();
		server.listen(props, null, null);

		client = ConnectionManager.create(props);
		client.connect(props, null, null);
		// The drain thread is what sends enqueued messages, so it is started before the hello is
		// enqueued.
		client.getOutboundQueue().startDrainThread();
		client.getInboundQueue().setListener(m -> atClient.add((MsgWrapper) m));
		client.getInboundQueue().startDispatch();

		client.getOutboundQueue().enqueue(new ReplyMsg("gui", "rply", "hello"));
		// A timeout gives null and the next line then throws, failing the whole setup.
		MsgWrapper got = atServer.poll(10, TimeUnit.SECONDS);
		assertEquals("hello", ((ReplyMsg) got.msg).reply);
		clientSid = got.sid;
	}

	static String nextAtClient() throws InterruptedException {
		MsgWrapper got = atClient.poll(10, TimeUnit.SECONDS);
		// Gives null on a 10 s timeout, so the assertion shows the expected text against null.
		return got == null ? null : ((ReplyMsg) got.msg).reply;
	}

	@Test
	void serverAnswersOnTheClientsQueueWithTheCurrentStateOfAResentObject() throws Exception {
		OutboundQueue queue = server.getOutboundQueue(clientSid);
		ReplyMsg msg = new ReplyMsg("server", "rply", "ok");
		queue.enqueue(msg);
		assertEquals("ok", nextAtClient());
		msg.reply = "changed";
		// The same object is sent again after a change; the client must see "changed", not a
		// back-reference to the first state as a Java object stream would send.
		queue.enqueue(msg);
		assertEquals("changed", nextAtClient());
	}

	@Test
	void broadcasterReachesEveryStreamAndDropsAClosedOne() throws Exception {
		SSLSocket raw = (SSLSocket) ConnectionManager.createContext(props.getProperty("key.store"), "secret")
				.getSocketFactory().createSocket("127.0.0.1", Integer.parseInt(props.getProperty("rensalor.server_port")));
		ObjectInputStream in = new ObjectInputStream(raw.getInputStream());
		ObjectOutputStream out = new ObjectOutputStream(raw.getOutputStream());
		out.writeObject(new ReplyMsg("gui", "rply", "second"));
		out.flush();
		// The server only reports the raw stream once something arrives on it.
		StreamID rawSid = atServer.poll(10, TimeUnit.SECONDS).sid;
		assertNotEquals(clientSid, rawSid);

		Broadcaster broadcaster = new Broadcaster();
		broadcaster.addStream(clientSid);
		broadcaster.addStream(rawSid);
		broadcaster.addStream(rawSid);
		broadcaster.send(new ReplyMsg("server", "rply", "all"));
		assertEquals("all", nextAtClient());
		assertEquals("all", ((ReplyMsg) in.readObject()).reply);
		assertNull(atClient.poll(500, TimeUnit.MILLISECONDS), "registered twice, sent once");

		raw.close();
		// Waits up to about 10 s for the server to drop the closed stream's queue.
		for (int i = 0; i < 100 && server.getOutboundQueue(rawSid) != null; i++) Thread.sleep(100);
		assertNull(server.getOutboundQueue(rawSid), "a closed connection is released");
		// The broadcaster still lists the closed stream, yet the client must still receive this
		// message.
		broadcaster.send(new ReplyMsg("server", "rply", "still"));
		assertEquals("still", nextAtClient());
	}

	@Test
	void loopbackDeliversIntoTheInboundQueue() throws Exception {
		// This queue drains straight into the server's inbound queue, so the message arrives with
		// a default StreamID.
		OutboundQueue loopback = new OutboundQueue(server.getInboundQueue());
		loopback.startDrainThread();
		loopback.enqueue(new ReplyMsg("server", "strt", "job1"));
		MsgWrapper got = atServer.poll(10, TimeUnit.SECONDS);
		assertEquals(new StreamID(), got.sid);
		assertEquals("job1", ((ReplyMsg) got.msg).reply);
	}
}
