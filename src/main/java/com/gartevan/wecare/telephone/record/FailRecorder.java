package com.gartevan.wecare.telephone.record;

/**
 * Why a recording failed: NO_PERMISSION when the microphone could not be opened, UNKNOWN otherwise.
 */
public class FailRecorder {
    public enum FailType {
        NO_PERMISSION, UNKNOWN
    }

    private final FailType type;

    public FailRecorder(FailType type) {
        this.type = type;
    }

    public FailType getType() {
        return type;
    }
}
