/*
 * One page of a child's photos, as read for getDevicePhoto.
 */
package android.data.entity;

import java.util.List;

public class GetPhotoResp {
    private List<UrlsBean> urls;

    public List<UrlsBean> getUrls() {
        return urls;
    }
}
