/*
 * Holds a user profile as fields with a getter and setter for each. Only state is an int, and it
 * reads 0 when never set. Every other field is a String that stays null until set, including
 * measurements and times that Childphone keeps as ints and a long. With no declared constructor,
 * the implicit no-argument one creates an empty instance that is then filled through the setters.
 */
package android.data.entity;

public class GetUserResp {

    /**
     * state is the only int field, so its unset value is 0 rather than null. Code reading it
     * cannot tell "never set" apart from an explicit 0.
     */
    private int state;

    /**
     * adultId is the same value that GetUserReq carries as adult_id, under a different field name.
     */
    private String adultId;
    private String loginId;
    private String adultNumber;
    private String adultRole;
    private String adultUserName;
    private String adultUserPicture;
    /**
     * createTime is a String here, while Childphone stores its createTime as a long. Comparing or
     * sorting the two needs parsing first.
     */
    private String createTime;
    private String email;
    private String weiXinName;
    private String qqName;
    private String weiboName;
    private String tencentName;
    private String adultSex;
    private String adultBirthday;
    /**
     * adultWeight and adultHeight are Strings, unlike Childphone's int childWeight and
     * childHeight, so any arithmetic on them must parse the text first. Parsing an empty value or
     * null fails.
     */
    private String adultWeight;
    private String adultHeight;


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAdultId() {
        return adultId;
    }

    public void setAdultId(String adultId) {
        this.adultId = adultId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getAdultNumber() {
        return adultNumber;
    }

    public void setAdultNumber(String adultNumber) {
        this.adultNumber = adultNumber;
    }

    public String getAdultRole() {
        return adultRole;
    }

    public void setAdultRole(String adultRole) {
        this.adultRole = adultRole;
    }

    public String getAdultUserName() {
        return adultUserName;
    }

    public void setAdultUserName(String adultUserName) {
        this.adultUserName = adultUserName;
    }

    public String getAdultUserPicture() {
        return adultUserPicture;
    }

    public void setAdultUserPicture(String adultUserPicture) {
        this.adultUserPicture = adultUserPicture;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeiXinName() {
        return weiXinName;
    }

    public void setWeiXinName(String weiXinName) {
        this.weiXinName = weiXinName;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getWeiboName() {
        return weiboName;
    }

    public void setWeiboName(String weiboName) {
        this.weiboName = weiboName;
    }

    public String getTencentName() {
        return tencentName;
    }

    public void setTencentName(String tencentName) {
        this.tencentName = tencentName;
    }

    public String getAdultSex() {
        return adultSex;
    }

    public void setAdultSex(String adultSex) {
        this.adultSex = adultSex;
    }

    public String getAdultBirthday() {
        return adultBirthday;
    }

    public void setAdultBirthday(String adultBirthday) {
        this.adultBirthday = adultBirthday;
    }

    public String getAdultWeight() {
        return adultWeight;
    }

    public void setAdultWeight(String adultWeight) {
        this.adultWeight = adultWeight;
    }

    public String getAdultHeight() {
        return adultHeight;
    }

    public void setAdultHeight(String adultHeight) {
        this.adultHeight = adultHeight;
    }
}
