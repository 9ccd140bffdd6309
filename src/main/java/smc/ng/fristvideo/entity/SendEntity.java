package smc.ng.fristvideo.entity;

import java.util.List;

/**
 * A page of the rewards sent: the total count, the sum and the records.
 */
public class SendEntity {
    private int all_count;
    private float sum_amount;
    private List<ListSendInfo> record;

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
