package cn.gardario.ishuoshuo.model;

import java.util.List;

/**
 * One channel's programme list, one entry per date.
 */
public class TVSearchResult {
	public List<TVByDateGroupItem> byDate;
}
