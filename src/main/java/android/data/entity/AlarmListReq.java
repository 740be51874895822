/*
 * Holds the request fields childId, adult_id, deleteFlag and timestamp, all as Strings. Four
 * constructors fill progressively more of them and leave the rest null, and setters can change any
 * field afterwards.
 */
package android.data.entity;

public class AlarmListReq {
    private String childId;

    private String adult_id;

    private String deleteFlag;

    private String timestamp;

    public AlarmListReq() {
    }

    public AlarmListReq(String childId, String timestamp) {
        this.childId = childId;
        this.timestamp = timestamp;
    }

    public AlarmListReq(String childId, String adult_id, String timestamp) {
        this.childId = childId;
        this.adult_id = adult_id;
        this.timestamp = timestamp;
    }

    /**
     * This is the only constructor that sets deleteFlag. Its argument order puts timestamp before
     * deleteFlag, which is not the field order, so callers must pass them in that sequence.
     */
    public AlarmListReq(String childId, String adult_id, String timestamp, String deleteFlag) {
        this.childId = childId;
        this.adult_id = adult_id;
        this.timestamp = timestamp;
        this.deleteFlag = deleteFlag;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getAdult_id() {
        return adult_id;
    }

    public void setAdult_id(String adult_id) {
        this.adult_id = adult_id;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
