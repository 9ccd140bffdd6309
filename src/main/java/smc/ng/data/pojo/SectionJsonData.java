/*
 * Holds one link's target id, display name and parent flag; Gson fills these by key, so a missing
 * key leaves 0, null or false.
 */
package smc.ng.data.pojo;

/**
 * One header link of a section card: the section it opens.
 */
public class SectionJsonData {
    private int id;
    private String name;
    private boolean parent;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isParent() {
        return parent;
    }
}
