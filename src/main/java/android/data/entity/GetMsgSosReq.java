/*
 * Request naming the child whose numbers and SOS message are loaded.
 */
package android.data.entity;

public class GetMsgSosReq {
    private String childId;

    public GetMsgSosReq(String childId) {
        this.childId = childId;
    }
}
