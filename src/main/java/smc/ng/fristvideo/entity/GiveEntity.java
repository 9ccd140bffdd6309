/*
 * One page of rewards received: the overall count plus that page's received-reward records.
 */
package smc.ng.fristvideo.entity;

import java.util.List;

/**
 * 收到的打赏（一页）
 */
public class GiveEntity {
	/** 总次数 */private int all_count;
	/** 打赏记录 */private List<ListGiveInfo> record;
	public int getAll_count() {
		return all_count;
	}
	public List<ListGiveInfo> getRecord() {
		return record;
	}
}
