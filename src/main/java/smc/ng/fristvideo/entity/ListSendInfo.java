/*
 * A sent reward: the shared RewardRecord fields plus the payee's nickname and avatar.
 */
package smc.ng.fristvideo.entity;

/**
 * 发出的打赏记录
 */
public class ListSendInfo extends RewardRecord {
	/** 收款人昵称 */private String payee_user_name;
	/** 收款人头像 */private String payee_headImg;
	public String getPayee_user_name() {
		return payee_user_name;
	}
	public String getPayee_headImg() {
		return payee_headImg;
	}
}
