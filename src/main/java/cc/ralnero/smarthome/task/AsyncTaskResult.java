package cc.ralnero.smarthome.task;

/**
 * The outcome of a background task: a code the task defines, a text for the user and an optional
 * payload.
 */
public class AsyncTaskResult {

    public final int code;
    public final String detail;
    public final Object content;

    public AsyncTaskResult(int code) {
        this(code, null, null);
    }

    public AsyncTaskResult(int code, String detail) {
        this(code, detail, null);
    }

    public AsyncTaskResult(int code, String detail, Object content) {
        this.code = code;
        this.detail = detail;
        this.content = content;
    }
}
