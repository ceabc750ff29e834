/*
 * One programme in a TVByDateGroupItem list: its time and title.
 */
package cn.gardario.ishuoshuo.model;

public class TVProgramItem {
	public String time;
	public String title;
}
