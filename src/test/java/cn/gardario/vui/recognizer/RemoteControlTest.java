package cn.gardario.vui.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.preference.PreferenceManager;
import cn.gardario.ishuoshuo.AppHarness;
import cn.gardario.ishuoshuo.MainActivity;
import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.service.talk.TalkService;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.VUIPreference;
import cn.gardario.vui.assistant.VoiceAssistant;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.socket.Base64;
import cn.gardario.vui.socket.IClientListener;
import cn.gardario.vui.socket.IPScanner;
import cn.gardario.vui.socket.RCClient;
import cn.gardario.vui.socket.RCServer;
import cn.gardario.vui.socket.RCService;
import cn.gardario.vui.util.ControlKey;
import cn.gardario.vui.util.TransferData;

/**
 * Remote control over loopback only: the server device is 127.0.0.2, the control device 127.0.0.1
 * (the scanner probes .2 to .254 of its own /24).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

	private static final String SIGN = "GARDARIO";
	private static final String TALK_RESULT = "PROTOCAL_TALK_RESULT ";

	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private IServerOperate server = null;
	private IControlOperate control = null;

	@After
	public void tearDown() {
		if (server != null) {
			server.stopServer();
		}
		if (control != null) {
			control.stopScanner();
			control.disconnect();
		}
		VUIPreference.VUI_TYPE = VUIPreference.VUI_TYPE_RECOGNIZER;
		VUIPreference.VUI_SOCKET_PORT = 9999;
	}

	@Test
	public void serverAnswersTheRemoteControl() throws Exception {
		int port = freePort();
		MainActivity activity = startApp("VUI_TYPE_SERVER", "127.0.0.2", port);
		server = (IServerOperate) assistant().getServerOperate();
		server.setServerListener(new IServerListener() {
			public void onStartMachine() {
				events.add("start machine");
			}

			public void onStopMachine() {
				events.add("stop machine");
			}

			public void onControlDone(ControlKey key) {
				events.add("key " + key);
			}

			public void onConnectClient(String ipAddress) {
				events.add("client " + ipAddress);
			}

			public void onDisconnectClient(String ipAddress) {
			}
		});

		assertEquals("#" + SIGN + "#", scan(SIGN, port));
		assertNull(scan("OTHER", port));

		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		RCClient client = connect(SIGN, port, received);
		assertEquals("client 127.0.0.1", events.poll(5, TimeUnit.SECONDS));
		client.sendMsg(message("PROTOCAL_GRAMMAR_MG", null));
		assertEquals(asset("grammar.mg"), data(received.poll(5, TimeUnit.SECONDS)));
		client.sendMsg(message("PROTOCAL_UP_ACTION", null));
		assertEquals("key Up", events.poll(5, TimeUnit.SECONDS));
		assertEquals("##" + message("PROTOCAL_UP_ACTION", null) + "##", received.poll(5, TimeUnit.SECONDS));

		// a recognized text is answered as a typed request
		client.sendMsg(message("PROTOCAL_TALK_RESULT", "你好"));
		AppHarness.settle(1500);
		List<String> screen = AppHarness.screen(activity);
		assertEquals(screen.toString(), 1, Collections.frequency(screen, "你好"));
		assertEquals("你好，我是你的语音助手，有什么可以帮你？", screen.get(screen.size() - 1));
		client.reqStop();

		// a wrong sign is refused
		BlockingQueue<String> refused = new LinkedBlockingQueue<String>();
		RCClient other = connect("OTHER", port, refused);
		other.sendMsg(message("PROTOCAL_DOWN_ACTION", null));
		assertEquals("disconnect 4", refused.poll(5, TimeUnit.SECONDS));
		assertFalse(events.toString(), events.toString().contains("key"));
	}

	/**
	 * The control app (its TalkService) finds the server device on 127.0.0.2 and hands it its
	 * requests. The server device here is the app's own socket server (RCServer with its
	 * ScanReceiver, what a server TalkService starts) answering the grammar requests with what a
	 * server app sends: a server TalkService cannot run beside a control one in one process, as the
	 * device's vui_type is a static setting. serverAnswersTheRemoteControl covers the server app.
	 */
	@Test
	public void controlFindsTheServerAndHandsItsRequests() throws Exception {
		int port = freePort();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("vui_ip_address", "127.0.0.2").commit();
		PrivatePreference.init(RuntimeEnvironment.getApplication());
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final BlockingQueue<RCService> clients = new LinkedBlockingQueue<RCService>();
		RCServer device = new RCServer(SIGN);
		device.start(port, new cn.gardario.vui.socket.IServerListener() {
			public void onAcceptedClient(RCService service) {
				clients.add(service);
			}

			public void onDisconnect(RCService service, String reason) {
				events.add("gone " + service.getSocket().getPort());
			}

			public void onReceived(RCService service, String msg) {
				try {
					TransferData data = new TransferData();
					data.readString(msg);
					if (data.getType().equals("PROTOCAL_GRAMMAR_MG")) {
						service.sendMsg(message("PROTOCAL_GRAMMAR_MG", asset("grammar.mg")));
					} else if (data.getType().equals("PROTOCAL_GRAMMAR_DATA")) {
						service.sendMsg(message("PROTOCAL_GRAMMAR_DATA", "<Contact>\n张三\n</Contact>\n"));
					}
					received.add(data.getData() == null ? data.getType() : data.getType() + " " + data(msg));
				} catch (Exception e) {
					received.add(e.toString());
				}
			}

			public void onStartResult(int status, String reason) {
				events.add("started " + status);
			}
		});
		try {
			assertEquals("started 0", await(events));
			// the device's scan receiver reads its address and binds on its own thread, which may run
			// after "started": the control app takes 127.0.0.1 once the receiver answers on 127.0.0.2
			String answer = null;
			for (int i = 0; i < 10 && answer == null; i++) {
				answer = scan(SIGN, port);
			}
			assertEquals("#" + SIGN + "#", answer);

			// started as a control, the app scans, connects and syncs the grammar
			MainActivity activity = startApp("VUI_TYPE_CONTROL", "127.0.0.1", port);
			control = (IControlOperate) assistant().getControlOperate();
			RCService client = await(clients);
			assertEquals("PROTOCAL_GRAMMAR_MG", await(received));
			assertEquals("PROTOCAL_GRAMMAR_DATA", await(received));
			AppHarness.settle(1000);
			File grammar = new File(activity.getFilesDir(), "grammar/grammar.mg");
			assertEquals(asset("grammar.mg"), new String(Files.readAllBytes(grammar.toPath()), "utf-8"));

			// typed, and said with the MIX engine in words the offline grammar does not hold
			AppHarness.type(activity, "今天北京天气怎么样");
			assertEquals(TALK_RESULT + "今天北京天气怎么样", next(received, TALK_RESULT));
			AppHarness.say("北京明天下雨吗");
			activity.findViewById(R.id.btnMic).performClick();
			assertEquals(TALK_RESULT + "北京明天下雨吗", next(received, TALK_RESULT));
			// the talk ended there: the microphone starts the next one
			AppHarness.say("打电话给张三");
			activity.findViewById(R.id.btnMic).performClick();
			assertEquals(TALK_RESULT + "打电话给张三", next(received, TALK_RESULT));

			control.doControl(ControlKey.Up);
			assertEquals("PROTOCAL_UP_ACTION", next(received, "PROTOCAL_UP_ACTION"));

			// the server drops the connection: the control scans again and reconnects
			client.getSocket().close();
			client = await(clients);
			assertTrue(client != null);

			// a destroyed service lets the server go
			AppHarness.talkService.onDestroy();
			String gone = "gone " + client.getSocket().getPort();
			assertEquals(gone, next(events, gone));
		} finally {
			device.stop();
		}
	}

	/** The next item, while the main looper runs (the control's scanner and connection report to it). */
	private static <T> T await(BlockingQueue<T> queue) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			T item = queue.poll(50, TimeUnit.MILLISECONDS);
			if (item != null) {
				return item;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return null;
	}

	/** The next item that starts with prefix; those before it skipped. */
	private static String next(BlockingQueue<String> queue, String prefix) throws Exception {
		String item;
		do {
			item = await(queue);
		} while (item != null && !item.startsWith(prefix));
		return item;
	}

	@Test
	public void scanAndFramingRules() throws Exception {
		// a scanner on host .254 of its subnet still scans it
		int port = freePort();
		DatagramSocket responder = respond(SIGN, "127.0.0.2", port);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("vui_ip_address", "127.0.0.254").commit();
		PrivatePreference.init(RuntimeEnvironment.getApplication());
		IPScanner scanner = new IPScanner(SIGN);
		BlockingQueue<String> found = new LinkedBlockingQueue<String>();
		scanner.setListener(listener(found));
		scanner.startScan("127.0.0.254", port);
		try {
			assertEquals("scan 6 127.0.0.2", found.poll(10, TimeUnit.SECONDS));
		} finally {
			scanner.stopScan();
			responder.close();
		}

		// what is not a message (echoes, the refusal, garbage) reads as no type
		for (String text : new String[] { "##" + message("PROTOCAL_UP_ACTION", null) + "##", "#INVALIDSIGN#", "{x" }) {
			TransferData data = new TransferData();
			data.readString(text);
			assertEquals("", data.getType());
			assertNull(data.getData());
		}

		// a frame longer than 65535 bytes ends the connection
		ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			BlockingQueue<String> received = new LinkedBlockingQueue<String>();
			RCClient client = new RCClient(SIGN);
			client.connect("127.0.0.1", peer.getLocalPort(), listener(received));
			Socket accepted = peer.accept();
			assertEquals("connect 0", received.poll(5, TimeUnit.SECONDS));
			client.sendMsg(new String(new char[70000]).replace('\0', 'a'));
			assertEquals("disconnect 2", received.poll(5, TimeUnit.SECONDS));
			accepted.close();

			// connected again at once after a stop: the new connection carries every message
			received = new LinkedBlockingQueue<String>();
			client = new RCClient(SIGN);
			client.connect("127.0.0.1", peer.getLocalPort(), listener(received));
			accepted = peer.accept();
			assertEquals("connect 0", received.poll(5, TimeUnit.SECONDS));
			client.reqStop();
			client.connect("127.0.0.1", peer.getLocalPort(), listener(received));
			accepted = peer.accept();
			assertEquals("connect 0", received.poll(5, TimeUnit.SECONDS));
			for (int i = 0; i < 4; i++) {
				client.sendMsg("m" + i);
			}
			DataInputStream in = new DataInputStream(accepted.getInputStream());
			accepted.setSoTimeout(5000);
			for (int i = 0; i < 4; i++) {
				String frame;
				do {
					frame = in.readUTF();
				} while (frame.endsWith("##HB##"));
				assertEquals(SIGN + "m" + i, frame);
			}
			assertNull(received.poll(500, TimeUnit.MILLISECONDS));
			client.reqStop();
		} finally {
			peer.close();
		}
	}

	private static MainActivity startApp(String type, String address, int port) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("vui_type", type).putString("vui_ip_address", address)
				.putString("vui_socket_port", String.valueOf(port)).putString("project_vendor", SIGN).commit();
		return AppHarness.start();
	}

	private static VoiceAssistant assistant() throws Exception {
		Field field = TalkService.class.getDeclaredField("mVoiceAssistant");
		field.setAccessible(true);
		return (VoiceAssistant) field.get(AppHarness.talkService);
	}

	/** A port free for UDP on the loopback addresses used here. */
	private static int freePort() throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static String message(String type, String data) throws Exception {
		TransferData message = new TransferData();
		message.setType(type);
		if (data != null) {
			message.setData(Base64.encodeToString(data.getBytes("utf8"), 0));
		}
		return message.toString();
	}

	private static String data(String text) throws Exception {
		TransferData message = new TransferData();
		message.readString(text);
		return new String(Base64.decode(message.getData(), 0), "utf8");
	}

	private static String asset(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
		byte[] content = new byte[in.available()];
		in.read(content);
		in.close();
		return new String(content, "utf-8");
	}

	/** Sends a scan probe from the control's address 127.0.0.1; returns the answer, or null. */
	private static String scan(String sign, int port) throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
		try {
			socket.setSoTimeout(2000);
			byte[] probe = sign.getBytes("UTF-8");
			socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName("127.0.0.2"), port));
			DatagramPacket answer = new DatagramPacket(new byte[128], 128);
			socket.receive(answer);
			return new String(answer.getData(), 0, answer.getLength(), "UTF-8");
		} catch (SocketTimeoutException e) {
			return null;
		} finally {
			socket.close();
		}
	}

	/** A server device's scan answer on address:port, until closed. */
	private static DatagramSocket respond(final String sign, String address, final int port) throws Exception {
		final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, port));
		new Thread(new Runnable() {
			public void run() {
				try {
					DatagramPacket probe = new DatagramPacket(new byte[128], 128);
					while (true) {
						socket.receive(probe);
						if (sign.equals(new String(probe.getData(), 0, probe.getLength(), "UTF-8"))) {
							byte[] answer = ("#" + sign + "#").getBytes("UTF-8");
							socket.send(new DatagramPacket(answer, answer.length, probe.getAddress(), port));
						}
					}
				} catch (Exception e) {
					// closed
				}
			}
		}).start();
		return socket;
	}

	private static RCClient connect(String sign, int port, BlockingQueue<String> received) throws Exception {
		RCClient client = new RCClient(sign);
		client.connect("127.0.0.2", port, listener(received));
		assertEquals("connect 0", received.poll(5, TimeUnit.SECONDS));
		return client;
	}

	private static IClientListener listener(final BlockingQueue<String> received) {
		return new IClientListener() {
			public void onReceived(String msg) {
				received.add(msg);
			}

			public void onConnectResult(int status, String reason) {
				received.add("connect " + status);
			}

			public void onDisconnect(int status, String reason) {
				received.add("disconnect " + status);
			}

			public void onScanResult(int status, String reason) {
				received.add("scan " + status + " " + reason);
			}
		};
	}
}
