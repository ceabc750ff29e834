/*
 * Holds the version string that getVersion returns.
 */
package cn.gardario.asr;

public class Version {
	public static final String VERSION = "1.3.10";
}
