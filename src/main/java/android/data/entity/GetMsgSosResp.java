package android.data.entity;

import java.util.List;

/**
 * A child's numbers and SOS message. childSosNumber_2 holds the path of the recorded SOS voice message on the
 * server, empty when there is none.
 */
public class GetMsgSosResp {
    private String careName;
    private String childSosMessage;
    private String childSosNumber_2;
    private List<ContactBean> contacts;

    public String getCareName() {
        return careName;
    }

    public String getChildSosMessage() {
        return childSosMessage;
    }

    public String getChildSosNumber_2() {
        return childSosNumber_2;
    }

    public List<ContactBean> getContacts() {
        return contacts;
    }
}
