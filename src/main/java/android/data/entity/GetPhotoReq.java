package android.data.entity;

/**
 * Asks for a page of a child's photos: the newest ones when timestamp is empty, else those taken before it.
 */
public class GetPhotoReq {
    private String childId;
    private String timestamp;

    public GetPhotoReq(String childId, String timestamp) {
        this.childId = childId;
        this.timestamp = timestamp;
    }
}
