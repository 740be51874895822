package com.gartevan.wecare.telephone.record;

import android.os.Handler;

/**
 * How an ExtAudioRecorder records: who hears of failures, which handler gets the input level (msg.what 0..15)
 * while recording, and whether it writes uncompressed WAV (else AMR in 3GP).
 */
public class AuditRecorderConfiguration {
    final ExtAudioRecorder.RecorderListener listener;
    final Handler handler;
    final boolean uncompressed;

    private AuditRecorderConfiguration(Builder builder) {
        listener = builder.listener;
        handler = builder.handler;
        uncompressed = builder.uncompressed;
    }

    public static class Builder {
        private ExtAudioRecorder.RecorderListener listener;
        private Handler handler;
        private boolean uncompressed;

        public Builder recorderListener(ExtAudioRecorder.RecorderListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder handler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder uncompressed(boolean uncompressed) {
            this.uncompressed = uncompressed;
            return this;
        }

        public AuditRecorderConfiguration builder() {
            return new AuditRecorderConfiguration(this);
        }
    }
}
