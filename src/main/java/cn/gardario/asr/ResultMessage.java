/*
 * Holds one recognition text and whether it is the final one.
 */
package cn.gardario.asr;

class ResultMessage {
	String text;
	boolean isFinal;
}
