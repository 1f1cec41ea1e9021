/*
 * Holds one menu entry with an id, a name, a normal and a chosen image resource id, and a chosen
 * flag that starts false. The id and name are stored but have no getters.
 */
package cc.ralnero.smarthome.bean;

public class DrawerItem {
    private int id;
    private String name;
    
    private boolean chosen = false;
    private int normalImageId;
    private int chosenImageId;
    
    public DrawerItem(int id, String name, int normalImageId, int chosenImageId) {
        this.id = id;
        this.name = name;
        this.normalImageId = normalImageId;
        this.chosenImageId = chosenImageId;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
    
    public int getNormalImageId() {
        return normalImageId;
    }
    
    public int getChosenImageId() {
        return chosenImageId;
    }
}
