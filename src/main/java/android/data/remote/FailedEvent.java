package android.data.remote;

/**
 * Posted on EventBus when a call that carries a tag could not reach the server; the tag is the caller's.
 */
public class FailedEvent {
    private final Object tag;

    public FailedEvent(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
