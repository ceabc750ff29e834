package cn.gardario.ishuoshuo.model;

import java.util.List;

/**
 * The programmes of one date; date is "yyyy-MM-dd".
 */
public class TVByDateGroupItem {
	public String date;
	public List<TVProgramItem> programs;
}
