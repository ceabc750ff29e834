/*
 * A recording thread feeds copied PCM packets into a queue, and one "asr-upload" thread started by
 * start() drains it into the chunked request body until the END marker arrives, then reads the
 * answer. finish() queues END behind the packets already queued; cancel() also queues it and
 * disconnects. The volatile flags are the state shared between the threads, and finished turns
 * true on success, on failure and on cancel.
 */
package cn.gardario.asr;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Streams one session's PCM to the speech server at servicePath (chunked POST) and reads the
 * answer {"status":code,"text":"..."}. The listener gets the text as an increment, then onBegin
 * (status 0) or onStatus(code), and onState with the bytes sent so far after each packet. A host
 * that does not resolve fails the session; the default address is never contacted.
 */
class AudioUploader {
	/**
	 * Compared by identity, so only this array ends the stream; a copied empty packet is a
	 * different object and is written as zero bytes.
	 */
	private static final byte[] END = new byte[0];

	private final RecognizerConfig config;
	private RecognizerCallback listener = null;
	/**
	 * Unbounded, so offer never blocks the recording thread.
	 */
	private final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();
	private volatile boolean finishing = false;
	private volatile boolean finished = false;
	private volatile boolean cancelled = false;
	/**
	 * Kept so cancel() on another thread can disconnect and abort a pending write or response
	 * read.
	 */
	private volatile HttpURLConnection connection = null;
	private String result = "";

	AudioUploader(RecognizerConfig config) {
		this.config = config;
	}

	void setListener(RecognizerCallback listener) {
		this.listener = listener;
	}

	void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		}, "asr-upload").start();
	}

	/**
	 * The record thread reuses its buffer, so each packet is copied.
	 */
	void pushAudio(byte[] data) {
		// Packets after finish() or cancel() are dropped, so none lands behind END.
		if (!finishing && !finished) {
			packets.offer(data.clone());
		}
	}

	void setAudioData(List<byte[]> audioPackets) {
		for (byte[] packet : audioPackets) {
			if (packet != null) {
				packets.offer(packet.clone());
			}
		}
	}

	/**
	 * Synchronized so concurrent calls queue END only once.
	 */
	synchronized void finish() {
		if (!finishing) {
			finishing = true;
			packets.offer(END);
		}
	}

	/**
	 * Ends the session without any callback.
	 */
	void cancel() {
		cancelled = true;
		finished = true;
		// Wakes an upload thread blocked in take(); a disconnect makes a pending call throw, and
		// fail() stays silent once cancelled is set.
		packets.offer(END);
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}

	boolean isFinished() {
		return finished;
	}

	String getResult() {
		return result;
	}

	private void upload() {
		config.resolveHost();
		if (!config.isHostResolved()) {
			fail(RecognizerErrors.HOST_UNRESOLVED);
			return;
		}
		HttpURLConnection conn = null;
		try {
			String query = "appkey=" + URLEncoder.encode(config.userParam, "UTF-8")
					+ "&domain=" + URLEncoder.encode(config.domain, "UTF-8")
					+ "&samplerate=" + config.sampleRate
					+ "&format=" + config.audioFormat
					+ "&punc=" + (config.punctuationEnabled ? 1 : 0);
			// Masks the port to 16 bits, so -1 becomes 65535.
			URL url = new URL("http", config.getHostAddress(), config.getPort() & 0xffff,
					config.servicePath + "?" + query);
			conn = (HttpURLConnection) url.openConnection();
			connection = conn;
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Zero picks the default chunk size, so the body streams without a known length.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setConnectTimeout(config.timeoutMs);
			// The result timer of Recognizer2 ends a slower answer first.
			conn.setReadTimeout(Recognizer2.maxSilenceTimeoutMs);

			OutputStream out = conn.getOutputStream();
			int sent = 0;
			while (!cancelled) {
				byte[] packet = packets.take();
				if (packet == END) {
					break;
				}
				out.write(packet);
				out.flush();
				sent += packet.length;
				// Progress is cumulative: three 640-byte packets report 640, 1280, then 1920.
				if (!cancelled && listener != null) {
					listener.onState(sent);
				}
			}
			// Closing ends the chunked body; getResponseCode then waits, up to the read timeout,
			// for the answer.
			out.close();
			if (cancelled) {
				return;
			}

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				fail(RecognizerErrors.SERVER_ERROR);
				return;
			}
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				body.append(line);
			}
			reader.close();

			JSONObject answer = new JSONObject(body.toString());
			// A missing status counts as SERVER_ERROR; any non-zero status reaches onStatus
			// unchanged.
			int status = answer.optInt("status", RecognizerErrors.SERVER_ERROR);
			String text = answer.optString("text", "");
			if (status != 0) {
				fail(status);
				return;
			}
			if (cancelled) {
				return;
			}
			if (text.length() > 0) {
				result += text;
				if (listener != null) {
					listener.onPartialResult(text, true);
				}
			}
			// Set before onBegin so the listener already sees isFinished() true.
			finished = true;
			if (listener != null) {
				listener.onBegin();
			}
		} catch (Exception e) {
			Log2.error("upload failed: " + e);
			// Any exception, an unparsable answer included, becomes NETWORK_ERROR.
			fail(RecognizerErrors.NETWORK_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void fail(int code) {
		if (cancelled) {
			return;
		}
		finished = true;
		if (listener != null) {
			listener.onStatus(code);
		}
	}
}
