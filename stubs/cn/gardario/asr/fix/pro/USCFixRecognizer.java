/*
 * Stand-in for the vendor's offline (fixed grammar) speech recognition SDK (cn.gardario.asr.fix.pro),
 * written from its callers in cn.gardario.usc.Recognizer and the stand-in mixed engine. It records
 * through AudioRecord (volume and end point through cn.gardario.asr.VAD), but no Chinese acoustic
 * model can be had, so the words said come as text through say(String). At the end of the session
 * they are matched against the JSGF grammar and slot lists given to setUserData; the best parse is
 * reported as one line of tokens, e.g. "<s> <call_> 打 电 话 给 <_Contact_> 张三 </_Contact_> </call_> </s>",
 * with a confidence of -2 per word character left out (at most 4), else onEnd(-63502).
 */
package cn.gardario.asr.fix.pro;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import cn.gardario.asr.AudioSink;
import cn.gardario.asr.VAD;
import cn.gardario.common.USCError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class USCFixRecognizer {
	public static final int ERROR_NO_MATCH = -63502;
	public static final int ERROR_RECORD = -61001;

	private static final int OPTION_RECORDING_DATA = 10;
	private static final int SAMPLE_RATE = 16000;
	private static final int MAX_LEFT_OUT = 4;

	private static String sWords = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile USCRecognizerListener mListener = null;
	private boolean mRecordingDataEnable = false;
	private List<byte[]> mRecordingData = new ArrayList<byte[]>();
	private int mVadHead = 3000;
	private int mVadTail = 1000;
	private volatile Grammar mGrammar = null;
	private RecordThread mRecordThread = null;

	/**
	 * The words the speaker says in the current or next session.
	 */
	public static synchronized void say(String words) {
		sWords = words;
	}

	private static synchronized String takeWords() {
		String words = sWords;
		sWords = null;
		return words;
	}

	public USCFixRecognizer(Context context, String appKey) {
	}

	public static String getVersion() {
		return "fix-standin-1.0";
	}

	public void setListener(USCRecognizerListener listener) {
		mListener = listener;
	}

	public void setOption(int key, Object value) {
		if (key == OPTION_RECORDING_DATA) {
			mRecordingDataEnable = (Boolean) value;
		}
	}

	public Object getOption(int key) {
		if (key == OPTION_RECORDING_DATA) {
			return mRecordingData;
		}
		return null;
	}

	/**
	 * There is no acoustic model; the grammar comes with setUserData.
	 */
	public void loadModel() {
	}

	public void setVADTimeout(int head, int tail) {
		mVadHead = head;
		mVadTail = tail;
	}

	public void setUserData(String jsgf, String slotData) {
		mGrammar = new Grammar(jsgf, slotData);
	}

	public void start() {
		cancel();
		mRecordingData = new ArrayList<byte[]>();
		mRecordThread = new RecordThread();
		mRecordThread.start();
	}

	public void stop() {
		if (mRecordThread != null) {
			mRecordThread.stopped = true;
		}
	}

	public void cancel() {
		if (mRecordThread != null) {
			mRecordThread.cancelled = true;
			mRecordThread.stopped = true;
			mRecordThread = null;
		}
	}

	public void release() {
		cancel();
		mListener = null;
	}

	/**
	 * Matches the words said against the grammar and reports the result, without recording (the
	 * mixed engine records for it).
	 */
	public void recognize() {
		String words = takeWords();
		Grammar grammar = mGrammar;
		String line = null;
		float confidence = 0;
		if (words != null && grammar != null) {
			String text = words.replaceAll("[^\u4e00-\u9fa5a-zA-Z0-9]", "");
			for (int left = 0; left <= MAX_LEFT_OUT && line == null; left++) {
				for (int head = 0; head <= left && line == null; head++) {
					int end = text.length() - (left - head);
					if (end > head) {
						line = grammar.parse(text.substring(head, end));
						confidence = -2 * left;
					}
				}
			}
		}
		final String result = line;
		final float score = confidence;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				USCRecognizerListener listener = mListener;
				if (listener == null) {
					return;
				}
				if (result != null) {
					listener.onResult(Collections.singletonList(result), score);
					listener.onEnd(null);
				} else {
					listener.onEnd(new USCError(ERROR_NO_MATCH, "没有匹配的识别结果"));
				}
			}
		});
	}

	private void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	private class RecordThread extends Thread implements AudioSink {
		volatile boolean stopped = false;
		volatile boolean cancelled = false;

		@Override
		public void run() {
			int size = Math.max(19200, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT));
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onEnd(new USCError(ERROR_RECORD, "录音设备打开失败"));
						}
					}
				});
				return;
			}
			record.startRecording();
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null && !cancelled) {
						mListener.onRecognizerStart();
						mListener.onRecordingDataStart();
					}
				}
			});
			VAD vad = new VAD(SAMPLE_RATE, this);
			vad.setTimeouts(mVadHead, mVadTail);
			vad.setEnabled(true);
			byte[] buffer = new byte[1200];
			while (!stopped) {
				int length = record.read(buffer, 0, buffer.length);
				if (length > 0) {
					vad.detectVoice(buffer, 0, length);
				}
			}
			vad.finish();
			vad.release();
			record.stop();
			record.release();
			if (cancelled) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onRecordingStop();
					}
				}
			});
			recognize();
		}

		@Override
		public void onAudioData(boolean isVoice, byte[] data, int offset, int length) {
			if (mRecordingDataEnable) {
				byte[] copy = new byte[length];
				System.arraycopy(data, offset, copy, 0, length);
				mRecordingData.add(copy);
			}
		}

		@Override
		public void onAudioLevel(final int level) {
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null && !cancelled) {
						mListener.onUpdateVolume(level);
					}
				}
			});
		}

		@Override
		public void onFinish() {
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null && !cancelled) {
						mListener.onVADTimeout();
					}
				}
			});
		}
	}

	/**
	 * The JSGF subset the app writes (rules, "|", "( )", quoted tokens, <rule> references,
	 * words separated by spaces) and the slot lists "<Name>\nvalue\n...\n</Name>\n". A reference
	 * that names no rule is a slot.
	 */
	static class Grammar {
		private static final int WORD = 0, MARK = 1, REF = 2, SEQ = 3, ALT = 4;
		private static final int MAX_DEPTH = 64;

		private final Map<String, Node> rules = new HashMap<String, Node>();
		private final Map<String, List<String>> slots = new HashMap<String, List<String>>();
		private String mainRule = null;

		private List<String> tokens;
		private int next;
		private String text;
		private final List<String> out = new ArrayList<String>();

		Grammar(String jsgf, String slotData) {
			parseRules(jsgf == null ? "" : jsgf);
			String slot = null;
			for (String line : (slotData == null ? "" : slotData).split("\n")) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				if (slot == null && line.matches("<[^/>][^>]*>")) {
					slot = line.substring(1, line.length() - 1);
					if (!slots.containsKey(slot)) {
						slots.put(slot, new ArrayList<String>());
					}
				} else if (slot != null && line.equals("</" + slot + ">")) {
					slot = null;
				} else if (slot != null) {
					slots.get(slot).add(line);
				}
			}
		}

		/**
		 * The tokens of the first complete parse joined by spaces, or null.
		 */
		synchronized String parse(String input) {
			Node main = mainRule == null ? null : rules.get(mainRule);
			if (main == null) {
				return null;
			}
			text = input.toLowerCase(Locale.ROOT);
			out.clear();
			boolean found = match(main, 0, 0, new Next() {
				@Override
				public boolean run(int pos) {
					return pos == text.length();
				}
			});
			if (!found) {
				return null;
			}
			StringBuilder line = new StringBuilder();
			for (String token : out) {
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(token);
			}
			return line.toString();
		}

		private interface Next {
			boolean run(int pos);
		}

		private boolean match(final Node node, int pos, final int depth, final Next next) {
			if (depth > MAX_DEPTH) {
				return false;
			}
			switch (node.kind) {
			case WORD:
				String word = node.text.toLowerCase(Locale.ROOT);
				if (text.startsWith(word, pos)) {
					out.add(node.text);
					if (next.run(pos + word.length())) {
						return true;
					}
					out.remove(out.size() - 1);
				}
				return false;
			case MARK:
				out.add(node.text);
				if (next.run(pos)) {
					return true;
				}
				out.remove(out.size() - 1);
				return false;
			case REF:
				Node rule = rules.get(node.text);
				if (rule != null) {
					return match(rule, pos, depth + 1, next);
				}
				List<String> values = slots.get(node.text);
				if (values != null) {
					for (String value : values) {
						String key = value.replaceAll("[^\u4e00-\u9fa5a-zA-Z0-9]", "").toLowerCase(Locale.ROOT);
						if (key.length() > 0 && text.startsWith(key, pos)) {
							out.add("<_" + node.text + "_>");
							out.add(value);
							out.add("</_" + node.text + "_>");
							if (next.run(pos + key.length())) {
								return true;
							}
							out.subList(out.size() - 3, out.size()).clear();
						}
					}
				}
				return false;
			case ALT:
				for (Node child : node.children) {
					if (match(child, pos, depth + 1, next)) {
						return true;
					}
				}
				return false;
			default:
				return matchSeq(node.children, 0, pos, depth, next);
			}
		}

		private boolean matchSeq(final List<Node> items, final int index, int pos, final int depth, final Next next) {
			if (index == items.size()) {
				return next.run(pos);
			}
			return match(items.get(index), pos, depth + 1, new Next() {
				@Override
				public boolean run(int p) {
					return matchSeq(items, index + 1, p, depth, next);
				}
			});
		}

		private void parseRules(String jsgf) {
			tokens = tokenize(jsgf);
			next = 0;
			while (next < tokens.size()) {
				List<String> statement = new ArrayList<String>();
				while (next < tokens.size() && !tokens.get(next).equals(";")) {
					statement.add(tokens.get(next++));
				}
				next++;
				boolean isPublic = !statement.isEmpty() && statement.get(0).equals("public");
				if (isPublic) {
					statement.remove(0);
				}
				if (statement.size() < 2 || !statement.get(0).startsWith("<") || !statement.get(1).equals("=")) {
					continue;
				}
				String name = statement.get(0).substring(1, statement.get(0).length() - 1);
				int[] at = { 2 };
				rules.put(name, parseAlt(statement, at));
				if (isPublic && mainRule == null) {
					mainRule = name;
				}
			}
		}

		private Node parseAlt(List<String> s, int[] at) {
			Node alt = new Node(ALT, null);
			alt.children.add(parseSeq(s, at));
			while (at[0] < s.size() && s.get(at[0]).equals("|")) {
				at[0]++;
				alt.children.add(parseSeq(s, at));
			}
			return alt;
		}

		private Node parseSeq(List<String> s, int[] at) {
			Node seq = new Node(SEQ, null);
			while (at[0] < s.size()) {
				String t = s.get(at[0]);
				if (t.equals("|") || t.equals(")")) {
					break;
				}
				at[0]++;
				if (t.equals("(")) {
					seq.children.add(parseAlt(s, at));
					at[0]++;
				} else if (t.startsWith("\"")) {
					seq.children.add(new Node(MARK, t.substring(1, t.length() - 1)));
				} else if (t.startsWith("<")) {
					seq.children.add(new Node(REF, t.substring(1, t.length() - 1)));
				} else {
					seq.children.add(new Node(WORD, t));
				}
			}
			return seq;
		}

		/**
		 * Spaces inside a <reference> are dropped, as the app spaces out the letters of the names.
		 */
		private static List<String> tokenize(String s) {
			List<String> list = new ArrayList<String>();
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '#') {
					int end = s.indexOf('\n', i);
					i = end < 0 ? s.length() : end;
				} else if (c == '"') {
					int end = s.indexOf('"', i + 1);
					end = end < 0 ? s.length() - 1 : end;
					list.add(s.substring(i, end + 1));
					i = end + 1;
				} else if (c == '<') {
					int end = s.indexOf('>', i + 1);
					end = end < 0 ? s.length() - 1 : end;
					list.add("<" + s.substring(i + 1, end).replaceAll("\\s", "") + ">");
					i = end + 1;
				} else if ("()|=;".indexOf(c) >= 0) {
					list.add(String.valueOf(c));
					i++;
				} else {
					int end = i;
					while (end < s.length() && !Character.isWhitespace(s.charAt(end))
							&& "()|=;\"<#".indexOf(s.charAt(end)) < 0) {
						end++;
					}
					list.add(s.substring(i, end));
					i = end;
				}
			}
			return list;
		}

		private static class Node {
			final int kind;
			final String text;
			final List<Node> children = new ArrayList<Node>();

			Node(int kind, String text) {
				this.kind = kind;
				this.text = text;
			}
		}
	}
}
