package android.data.entity;

/**
 * One photo: where to load it and when it was taken (epoch milliseconds as text).
 */
public class UrlsBean {
    private String url;
    private String createTime;

    public String getUrl() {
        return url;
    }

    public String getCreateTime() {
        return createTime;
    }
}
