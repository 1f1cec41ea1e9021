package cc.ralnero.smarthome.bean;

/**
 * One row of InfoDb: the row id, the message text and its time in milliseconds.
 */
public class InfoItem {
    private final int id;
    private final String content;
    private final long time;

    public InfoItem(int id, String content, long time) {
        this.id = id;
        this.content = content;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
