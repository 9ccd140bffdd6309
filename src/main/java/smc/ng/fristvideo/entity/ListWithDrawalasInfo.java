/*
 * Holds one cash-withdrawal record: the amount requested, the amount actually paid, a note, the
 * request time as text and an integer status code. Each field has a plain getter and setter with
 * no checks or conversion.
 */
package smc.ng.fristvideo.entity;

/**
 * 提取现金滚动表
 */
public class ListWithDrawalasInfo {
	/** 提款金额 */private float take_amount;
	/** 提款备注 */private String requests_msg;
	/** 申请时间 */private String create_update_time;
	/** 实际提款金额 */private float take_pay_amount;
	/** 状态 */private int requests_status;
	public float getTake_amount() {
		return take_amount;
	}
	public void setTake_amount(float take_amount) {
		this.take_amount = take_amount;
	}
	public String getRequests_msg() {
		return requests_msg;
	}
	public void setRequests_msg(String requests_msg) {
		this.requests_msg = requests_msg;
	}
	public String getCreate_update_time() {
		return create_update_time;
	}
	public void setCreate_update_time(String create_update_time) {
		this.create_update_time = create_update_time;
	}
	public float getTake_pay_amount() {
		return take_pay_amount;
	}
	public void setTake_pay_amount(float take_pay_amount) {
		this.take_pay_amount = take_pay_amount;
	}
	public int getRequests_status() {
		return requests_status;
	}
	public void setRequests_status(int requests_status) {
		this.requests_status = requests_status;
	}
	
}
