/*
 * Holds a group's id, name and data version. The constructor sets the public fields, and
 * getVerData is the only accessor.
 */
package viet.dev.apps.sexygirlhd;

/**
 * A group of recommended videos and the data version its rows may have.
 */
public class PhotoGroup {
    public int id;
    public int verData;
    public String name;

    public PhotoGroup(int id, int verData, String name) {
        this.id = id;
        this.verData = verData;
        this.name = name;
    }

    public int getVerData() {
        return verData;
    }
}
