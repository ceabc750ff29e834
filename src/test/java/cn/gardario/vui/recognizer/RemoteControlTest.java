package cn.gardario.vui.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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

import android.preference.PreferenceManager;
import cn.gardario.ishuoshuo.AppHarness;
import cn.gardario.ishuoshuo.MainActivity;
import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.service.talk.TalkService;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.VUIPreference;
import cn.gardario.vui.assistant.VoiceAssistant;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.socket.Base64;
import cn.gardario.vui.socket.IClientListener;
import cn.gardario.vui.socket.IPScanner;
import cn.gardario.vui.socket.RCClient;
import cn.gardario.vui.util.ControlKey;
import cn.gardario.vui.util.TransferData;

/**
 * Remote control over loopback only: the server device is 127.0.0.2, the control device 127.0.0.1
 * (the scanner probes .2 to .254 of its own /24).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

	private static final String SIGN = "GARDARIO";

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

	@Test
	public void controlFindsTheServerAndDrivesIt() throws Exception {
		int port = freePort();
		// the server device: answers a scan with its sign and takes the control's connection
		final DatagramSocket responder = respond(SIGN, "127.0.0.2", port);
		ServerSocket listener = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.2"));
		try {
			MainActivity activity = startApp("VUI_TYPE_CONTROL", "127.0.0.1", port);
			control = (IControlOperate) assistant().getControlOperate();
			control.setControlListener(new IControlListener() {
				public void onStartMachine() {
				}

				public void onStopMachine() {
				}

				public void onScannerResult(String code) {
					events.add("found " + code);
				}

				public void onControlDone(ControlKey key) {
				}

				public void onConnectResult(int resultCode) {
					events.add("connect " + resultCode);
				}

				public void onDisconnect() {
					events.add("disconnect");
				}
			});
			control.startScanner();
			assertEquals("found 127.0.0.2", events.poll(10, TimeUnit.SECONDS));
			control.stopScanner();

			control.connect("127.0.0.2");
			listener.setSoTimeout(5000);
			Socket peer = listener.accept();
			peer.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			DataOutputStream out = new DataOutputStream(peer.getOutputStream());
			assertEquals("connect 0", events.poll(5, TimeUnit.SECONDS));

			// grammar sync: the control asks for the grammar, then for its slot data
			assertEquals(message("PROTOCAL_GRAMMAR_MG", null), frame(in));
			out.writeUTF(message("PROTOCAL_GRAMMAR_MG", asset("grammar.mg")));
			assertEquals(message("PROTOCAL_GRAMMAR_DATA", null), frame(in));
			out.writeUTF(message("PROTOCAL_GRAMMAR_DATA", "<Contact>\n张三\n</Contact>\n"));
			AppHarness.settle(1000);
			assertTrue(new File(activity.getFilesDir(), "grammar/grammar.mg").exists());

			control.doControl(ControlKey.Up);
			assertEquals(message("PROTOCAL_UP_ACTION", null), frame(in));

			// a command the synced grammar knows goes to the server as the recognized text
			AppHarness.say("打电话给张三");
			activity.findViewById(R.id.btnMic).performClick();
			AppHarness.settle(1500);
			String sent;
			do {
				sent = frame(in);
			} while (!sent.contains("PROTOCAL_TALK_RESULT"));
			assertEquals("打电话给张三", data(sent));

			// the server refuses the sign
			out.writeUTF("#INVALIDSIGN#");
			assertEquals("disconnect", events.poll(5, TimeUnit.SECONDS));
			peer.close();
		} finally {
			listener.close();
			responder.close();
		}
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

	/** The next frame the control sends, its sign checked and taken off; heartbeats skipped. */
	private static String frame(DataInputStream in) throws Exception {
		String frame;
		do {
			frame = in.readUTF();
			assertTrue(frame, frame.startsWith(SIGN));
			frame = frame.substring(SIGN.length());
		} while (frame.equals("##HB##"));
		return frame;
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
