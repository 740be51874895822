/*
 * A recorder listener whose failure callback does nothing.
 */
package com.gartevan.wecare.telephone.record;

public class SimpleRecordFailed implements ExtAudioRecorder.RecorderListener {
    @Override
    public void recordFailed(FailRecorder failRecorder) {
    }
}
