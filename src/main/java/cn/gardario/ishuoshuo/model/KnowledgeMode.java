package cn.gardario.ishuoshuo.model;

import android.content.Context;

import cn.gardario.ishuoshuo.R;

import java.util.Random;

/**
 * Texts of the knowledge arrays. A function example array holds its head at item 0 and the
 * examples after it; a knowledge stage array holds alternative wordings of one answer.
 */
public class KnowledgeMode {
	private static final int KNOWLEDGE_STAGE_HELP = 10010;

	private static Random mRandom = new Random();

	public static String getKnowledgeAnswer(Context context, int stage) {
		switch (stage) {
		case KNOWLEDGE_STAGE_HELP:
			return getRandomString(context.getResources().getStringArray(R.array.knowledge_stage_help), 0);
		default:
			return "";
		}
	}

	public static String getHeadString(Context context, int arrayId) {
		String[] array = context.getResources().getStringArray(arrayId);
		return array.length > 0 ? array[0] : "";
	}

	public static String getAllString(Context context, int arrayId) {
		String[] array = context.getResources().getStringArray(arrayId);
		StringBuilder builder = new StringBuilder();
		for (int i = 1; i < array.length; i++) {
			if (i > 1) {
				builder.append("\n");
			}
			builder.append(array[i]);
		}
		return builder.toString();
	}

	public static String getRandomContentString(Context context, int arrayId) {
		return getRandomString(context.getResources().getStringArray(arrayId), 1);
	}

	private static String getRandomString(String[] array, int from) {
		if (array.length <= from) {
			return "";
		}
		return array[from + mRandom.nextInt(array.length - from)];
	}
}
