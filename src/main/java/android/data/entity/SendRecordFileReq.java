/*
 * Holds childId, adult_id and recoreSecond as Strings, and all three stay null until their setters
 * run. There is only the implicit no-argument constructor, so every field is filled through a
 * setter.
 */
package android.data.entity;

public class SendRecordFileReq {
    private String childId;
    private String adult_id;
    private String recoreSecond;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childond) {
        this.childId = childond;
    }

    public String getAdult_id() {
        return adult_id;
    }

    public void setAdult_id(String adult_id) {
        this.adult_id = adult_id;
    }

    public String getRecoreSecond() {
        return recoreSecond;
    }

    public void setRecoreSecond(String recoreSecond) {
        this.recoreSecond = recoreSecond;
    }
}
