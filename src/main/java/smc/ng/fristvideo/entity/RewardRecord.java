/*
 * Fields that sent and received reward records have in common, read through plain getters.
 * ListGiveInfo and ListSendInfo extend it with the other party's name and avatar.
 */
package smc.ng.fristvideo.entity;

/**
 * 打赏记录（收到的与发出的共有的字段）
 */
public class RewardRecord {
	/** 内容类型 */private int pay_self_type;
	/** 内容id */private String pay_self_video_id;
	/** 内容名称 */private String pay_self_video_id_name;
	/** 收款人id */private String payee_user_id;
	/** 打赏金额 */private float amount;
	/** 打赏时间 */private String pay_time_str;
	public int getPay_self_type() {
		return pay_self_type;
	}
	public String getPay_self_video_id() {
		return pay_self_video_id;
	}
	public String getPay_self_video_id_name() {
		return pay_self_video_id_name;
	}
	public String getPayee_user_id() {
		return payee_user_id;
	}
	public float getAmount() {
		return amount;
	}
	/**
	 * The time arrives as a preformatted string; nothing here parses it.
	 */
	public String getPay_time_str() {
		return pay_time_str;
	}
}
