/*
 * Holds only a pms-service section's id and name; it shares its simple name with
 * smc.ng.data.pojo.SectionInfo.
 */
package smc.ng.data.pojo.live;

/**
 * A pms-service section (section_detail, subsection_list).
 */
public class SectionInfo {
    private int id;
    private String sectionName;

    public int getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }
}
