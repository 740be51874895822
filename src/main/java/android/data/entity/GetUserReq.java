/*
 * Carries a single adult_id. It is set at construction, since there is no no-argument constructor,
 * and can be replaced by the setter.
 */
package android.data.entity;

public class GetUserReq {
    private String adult_id;

    public GetUserReq(String adult_id) {
        this.adult_id = adult_id;
    }

    public String getAdult_id() {
        return adult_id;
    }

    public void setAdult_id(String adult_id) {
        this.adult_id = adult_id;
    }
}
