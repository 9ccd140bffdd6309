/*
 * Extends RewardRecord with the paying user's id, nickname and avatar; the class declares only
 * getters, with no setters or constructor.
 */
package smc.ng.fristvideo.entity;

/**
 * 收到的打赏记录
 */
public class ListGiveInfo extends RewardRecord {
	/** 打赏人id */private String payment_user_id;
	/** 打赏人昵称 */private String payment_user_name;
	/** 打赏人头像 */private String payment_headImg;
	public String getPayment_user_id() {
		return payment_user_id;
	}
	public String getPayment_user_name() {
		return payment_user_name;
	}
	public String getPayment_headImg() {
		return payment_headImg;
	}
}
