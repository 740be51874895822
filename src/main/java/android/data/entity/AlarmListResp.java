package android.data.entity;

import java.util.List;

/**
 * One page of chat messages, newest first.
 */
public class AlarmListResp {
    private List<AlarmContent> contents;

    public List<AlarmContent> getContents() {
        return contents;
    }
}
