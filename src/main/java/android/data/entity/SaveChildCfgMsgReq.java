/*
 * Request that saves a child's phonebook with its care name; childId is a number here, unlike the
 * text id in SaveMsgSosReq.
 */
package android.data.entity;

import java.util.List;

public class SaveChildCfgMsgReq {
    private String careName;
    private Integer childId;
    private List<ContactBean> contacts;

    public void setCareName(String careName) {
        this.careName = careName;
    }

    public void setChildId(Integer childId) {
        this.childId = childId;
    }

    public void setContacts(List<ContactBean> contacts) {
        this.contacts = contacts;
    }
}
