package cn.gardario.vui.util;

/**
 * Keys of the remote control.
 */
public enum ControlKey {
	Back, Up, Down, Left, Right, Center
}
