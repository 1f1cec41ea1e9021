package cc.ralnero.smarthome.bean;

/**
 * One row of the about list. type 1 marks the version row, which can show the new-version badge.
 */
public class AboutItem {
    private int type;
    private String title;
    private String detail;

    private boolean newVersionAvailable = false;

    public AboutItem(int type, String title, String detail) {
        this.type = type;
        this.title = title;
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    public void setNewVersionAvailable(boolean newVersionAvailable) {
        this.newVersionAvailable = newVersionAvailable;
    }
}
