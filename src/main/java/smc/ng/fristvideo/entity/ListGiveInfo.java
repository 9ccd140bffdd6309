package smc.ng.fristvideo.entity;

/**
 * One reward received (dShang/shRecord record).
 */
public class ListGiveInfo {
    private int pay_self_type;
    private String pay_self_video_id;
    private String pay_self_video_id_name;
    private String payee_user_id;
    private float amount;
    private String pay_time_str;
    private String payment_user_name;
    private String payment_headImg;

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

    public String getPay_time_str() {
        return pay_time_str;
    }

    public String getPayment_user_name() {
        return payment_user_name;
    }

    public String getPayment_headImg() {
        return payment_headImg;
    }
}
