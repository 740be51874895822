/*
 * Request that names one device by its id.
 */
package android.data.entity;

public class ChildphoneReq {
    private String deviceId;

    public ChildphoneReq(String deviceId) {
        this.deviceId = deviceId;
    }
}
