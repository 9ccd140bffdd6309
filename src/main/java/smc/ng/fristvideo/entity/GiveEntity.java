package smc.ng.fristvideo.entity;

import java.util.List;

/**
 * A page of the rewards received: the total count and the records.
 */
public class GiveEntity {
    private int all_count;
    private List<ListGiveInfo> record;

    public int getAll_count() {
        return all_count;
    }

    public List<ListGiveInfo> getRecord() {
        return record;
    }
}
