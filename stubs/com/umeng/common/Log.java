// Stand-in for the UMeng SDK's log switch, which cannot be had.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
