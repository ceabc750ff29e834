/*
 * getHeader writes the public fields behind the four ASCII tags in format order and returns the
 * bytes. The caller fills every field beforehand, since nothing here computes or checks them.
 */
package cn.gardario.usc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header of a PCM file; all numbers little-endian.
 */
public class WaveHeader {
	public int fileLength;
	public int FmtHdrLeth;
	public int SamplesPerSec;
	public int AvgBytesPerSec;
	public int DataHdrLeth;
	public short BitsPerSample;
	public short Channels;
	public short FormatTag;
	public short BlockAlign;

	/**
	 * Each length or format field follows its tag: fileLength after RIFF, FmtHdrLeth and the
	 * format fields after "fmt ", and DataHdrLeth after "data".
	 */
	public byte[] getHeader() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(44);
		out.write("RIFF".getBytes("US-ASCII"));
		writeInt(out, fileLength);
		out.write("WAVE".getBytes("US-ASCII"));
		out.write("fmt ".getBytes("US-ASCII"));
		writeInt(out, FmtHdrLeth);
		writeShort(out, FormatTag);
		writeShort(out, Channels);
		writeInt(out, SamplesPerSec);
		writeInt(out, AvgBytesPerSec);
		writeShort(out, BlockAlign);
		writeShort(out, BitsPerSample);
		out.write("data".getBytes("US-ASCII"));
		writeInt(out, DataHdrLeth);
		out.close();
		return out.toByteArray();
	}

	/**
	 * Low byte first. For example, 36000 (0x00008CA0) is written as A0 8C 00 00.
	 */
	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 24) & 0xff);
	}

	/**
	 * The mask keeps only the low byte of each shift, so a negative short such as -1 still yields
	 * FF FF.
	 */
	private static void writeShort(ByteArrayOutputStream out, short value) {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
