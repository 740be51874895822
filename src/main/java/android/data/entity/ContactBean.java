/*
 * One name and number pair, sent in both save requests and read back in GetMsgSosResp.
 */
package android.data.entity;

public class ContactBean {
    private String name;
    private String phoneNumber;

    public ContactBean(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
