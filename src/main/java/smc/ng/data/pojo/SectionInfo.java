/*
 * Holds one topic-service section as a tree: children holds nested sections of the same type, and
 * commonContents the items shown in it. The raw jsonprameters text is kept as given for
 * SectionJson to parse. The four client fields are filled through setters, not by the server.
 * equals and hashCode let sections be compared or deduplicated in sets and maps.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * A topic-service section (a home tab or a card); newOnline, section, sectionId and
 * sectionParent are read by the client from jsonprameters.
 */
public class SectionInfo {
    private int id;
    private String sectionname;
    private int showmode;
    private String jsonprameters;
    private String queryparam;
    private List<SectionInfo> children;
    private List<SectionContentInfo> commonContents;
    private boolean newOnline;
    private boolean section;
    private int sectionId;
    private boolean sectionParent;

    /** The same section shown the same way. */
    @Override
    public boolean equals(Object o) {
        // Two sections with the same id and showmode but different names are unequal; a null name
        // equals only another null name.
        if (this == o) {
            return true;
        }
        if (!(o instanceof SectionInfo)) {
            return false;
        }
        SectionInfo s = (SectionInfo) o;
        return id == s.id && showmode == s.showmode
                && (sectionname == null ? s.sectionname == null : sectionname.equals(s.sectionname));
    }

    @Override
    public int hashCode() {
        // Uses only id and showmode, which equals always compares, so equal sections share a hash;
        // sections differing only by name collide but stay unequal. Example: id 5, showmode 2
        // gives 5*31+2 = 157.
        return id * 31 + showmode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSectionname() {
        return sectionname;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }

    public int getShowmode() {
        return showmode;
    }

    public void setShowmode(int showmode) {
        this.showmode = showmode;
    }

    public String getJsonprameters() {
        return jsonprameters;
    }

    public void setJsonprameters(String jsonprameters) {
        this.jsonprameters = jsonprameters;
    }

    public String getQueryparam() {
        return queryparam;
    }

    public List<SectionInfo> getChildren() {
        return children;
    }

    public List<SectionContentInfo> getCommonContents() {
        return commonContents;
    }

    public void setNewOnline(boolean newOnline) {
        this.newOnline = newOnline;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public boolean isSectionParent() {
        return sectionParent;
    }

    public void setSectionParent(boolean sectionParent) {
        this.sectionParent = sectionParent;
    }
}
