package android.data.entity;

import java.util.List;

/**
 * isModify is "1" when the SOS voice message was recorded again or deleted since it was loaded.
 */
public class SaveMsgSosReq {
    private String careName;
    private String childId;
    private String childSosMessage;
    private List<ContactBean> contacts;
    private String isModify;

    public void setCareName(String careName) {
        this.careName = careName;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setChildSosMessage(String childSosMessage) {
        this.childSosMessage = childSosMessage;
    }

    public void setContacts(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    public void setIsModify(String isModify) {
        this.isModify = isModify;
    }
}
