/*
 * One page of rewards sent: the total count, the total amount and the sent-reward records on that
 * page.
 */
package smc.ng.fristvideo.entity;

import java.util.List;

/**
 * 发出的打赏（一页）
 */
public class SendEntity {
	/** 总次数 */private int all_count;
	/** 总金额 */private float sum_amount;
	/** 打赏记录 */private List<ListSendInfo> record;
	public int getAll_count() {
		return all_count;
	}
	public float getSum_amount() {
		return sum_amount;
	}
	public List<ListSendInfo> getRecord() {
		return record;
	}
}
