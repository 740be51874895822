/*
 * Reply that getDeviceInfo reads with Gson; child stays null when the reply has no such field.
 */
package android.data.entity;

public class ChildphoneResp {
    private Childphone child;

    public Childphone getChild() {
        return child;
    }
}
