package android.data.entity;

/**
 * The server's reply to a save or send call: state "0" means success, msg says why not. tag is not part of the
 * reply: HttpImpl sets it to the tag its caller passed (the list index of a sent voice message), else null.
 */
public class BaseResp {
    private String state;
    private String msg;
    private transient Object tag;

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
