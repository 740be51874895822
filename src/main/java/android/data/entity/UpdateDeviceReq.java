/*
 * Holds seven device fields as Strings, named with underscores. The no-argument constructor leaves
 * all of them null for filling through setters, and the full constructor sets every field at once.
 * Height, weight and number are text here. Values taken from Childphone's int fields have to be
 * converted before they are placed in this request.
 */
package android.data.entity;

public class UpdateDeviceReq {

    private String child_id;
    private String device_alias;
    private String child_sex;
    private String child_height;
    private String child_weight;
    private String child_number;
    private String rtype;

    /**
     * Every field starts null. Only the setters that are called add values.
     */
    public UpdateDeviceReq() {
    }

    /**
     * Arguments are assigned in declaration order, from child_id through rtype. Swapping two
     * neighbouring Strings, such as child_height and child_weight, compiles without complaint, so
     * callers must keep that order.
     */
    public UpdateDeviceReq(String child_id, String device_alias, String child_sex, String child_height, String child_weight, String child_number, String rtype) {
        this.child_id = child_id;
        this.device_alias = device_alias;
        this.child_sex = child_sex;
        this.child_height = child_height;
        this.child_weight = child_weight;
        this.child_number = child_number;
        this.rtype = rtype;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getDevice_alias() {
        return device_alias;
    }

    public void setDevice_alias(String device_alias) {
        this.device_alias = device_alias;
    }

    public String getChild_sex() {
        return child_sex;
    }

    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }

    public String getChild_height() {
        return child_height;
    }

    public void setChild_height(String child_height) {
        this.child_height = child_height;
    }

    public String getChild_weight() {
        return child_weight;
    }

    public void setChild_weight(String child_weight) {
        this.child_weight = child_weight;
    }

    public String getChild_number() {
        return child_number;
    }

    public void setChild_number(String child_number) {
        this.child_number = child_number;
    }

    public String getRtype() {
        return rtype;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }
}
