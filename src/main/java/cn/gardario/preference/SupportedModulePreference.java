/*
 * Mutable int flags, each defaulting to 1, that mark which modules are supported; nothing here
 * reloads them.
 */
package cn.gardario.preference;

/**
 * Module supported settings
 */
public class SupportedModulePreference {
	public static int SUPPORTED = 1;
	
	public static int SUPPORTED_APP = 1;
	public static int SUPPORTED_CONTACT = 1;
	
	public static int SUPPORTED_LOCATION = 1;
	public static int SUPPORTED_MEMO = 1;
}
