package com.gartevan.wecare.telephone.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into the output file: 16-bit mono PCM at 8 kHz in a WAV file through AudioRecord when the
 * configuration says uncompressed, else AMR in a 3GP file through MediaRecorder. Use: setOutputFile, prepare, start,
 * then stop (or discardRecording), and reset before the next recording. While recording, the configuration's
 * handler gets the input level 0..15 as msg.what. A failure puts the recorder in State.ERROR and is reported to the
 * configuration's listener on the main thread.
 */
public class ExtAudioRecorder {
    public enum State {
        INITIALIZING, READY, RECORDING, ERROR, STOPPED
    }

    public interface RecorderListener {
        void recordFailed(FailRecorder failRecorder);
    }

    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private final AuditRecorderConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private State state = State.INITIALIZING;
    private String filePath;
    private AudioRecord audioRecord;
    private MediaRecorder mediaRecorder;
    private RandomAccessFile wavFile;
    private Thread readThread;
    private volatile boolean reading;
    private long payloadSize;
    private long startTime;

    public ExtAudioRecorder(AuditRecorderConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setOutputFile(String filePath) {
        this.filePath = filePath;
    }

    public State getState() {
        return state;
    }

    /**
     * Opens the microphone and the output file, from any state.
     */
    public void prepare() {
        release();
        try {
            if (configuration.uncompressed) {
                int size = Math.max(BYTES_PER_SECOND / 10, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    fail(FailRecorder.FailType.NO_PERMISSION);
                    return;
                }
                wavFile = new RandomAccessFile(filePath, "rw");
                wavFile.setLength(0);
                wavFile.write(new byte[44]); // room for the header that stop() writes
            } else {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(filePath);
                mediaRecorder.prepare();
            }
            state = State.READY;
        } catch (Exception e) {
            fail(FailRecorder.FailType.UNKNOWN);
        }
    }

    /**
     * Starts recording a prepared recorder; does nothing in any other state.
     */
    public void start() {
        if (state != State.READY) {
            return;
        }
        try {
            if (audioRecord != null) {
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    fail(FailRecorder.FailType.NO_PERMISSION);
                    return;
                }
                payloadSize = 0;
                reading = true;
                readThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read();
                    }
                }, "ExtAudioRecorder");
                readThread.start();
            } else {
                mediaRecorder.start();
            }
            startTime = SystemClock.elapsedRealtime();
            state = State.RECORDING;
        } catch (Exception e) {
            fail(FailRecorder.FailType.UNKNOWN);
        }
    }

    private void read() {
        byte[] buffer = new byte[BYTES_PER_SECOND / 10];
        try {
            while (reading) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read: " + n);
                }
                wavFile.write(buffer, 0, n);
                payloadSize += n;
                if (configuration.handler != null) {
                    configuration.handler.sendEmptyMessage(level(buffer, n));
                }
            }
        } catch (IOException e) {
            reading = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fail(FailRecorder.FailType.UNKNOWN);
                }
            });
        }
    }

    /**
     * The loudest 16-bit sample of the buffer on a scale of 0..15.
     */
    private static int level(byte[] buffer, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
        }
        return Math.min(15, max * 16 / 32768);
    }

    /**
     * Ends the recording and returns its length in seconds, rounded; 0 when nothing was recording.
     */
    public int stop() {
        if (state != State.RECORDING) {
            return 0;
        }
        try {
            int seconds;
            if (audioRecord != null) {
                stopReading();
                audioRecord.stop();
                writeWavHeader();
                wavFile.close();
                wavFile = null;
                seconds = Math.round(payloadSize / (float) BYTES_PER_SECOND);
            } else {
                mediaRecorder.stop();
                seconds = Math.round((SystemClock.elapsedRealtime() - startTime) / 1000f);
            }
            state = State.STOPPED;
            return seconds;
        } catch (Exception e) {
            fail(FailRecorder.FailType.UNKNOWN);
            return 0;
        }
    }

    private void writeWavHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + payloadSize)).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(BYTES_PER_SECOND).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) payloadSize);
        wavFile.seek(0);
        wavFile.write(header.array());
    }

    /**
     * Stops a recording and deletes its file.
     */
    public void discardRecording() {
        stop();
        new File(filePath).delete();
    }

    /**
     * Releases the microphone; the next recording starts with prepare().
     */
    public void reset() {
        release();
        state = State.INITIALIZING;
    }

    private void stopReading() {
        reading = false;
        if (readThread != null) {
            try {
                readThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            readThread = null;
        }
    }

    private void release() {
        stopReading();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (wavFile != null) {
            try {
                wavFile.close();
            } catch (IOException e) {
                // nothing more to release
            }
            wavFile = null;
        }
    }

    private void fail(FailRecorder.FailType type) {
        state = State.ERROR;
        if (configuration.listener != null) {
            configuration.listener.recordFailed(new FailRecorder(type));
        }
    }
}
