package com.gartevan.wecare.telephone.record;

/**
 * The thread RecordDialog keeps and posts once its view is built; it does no work of its own (RecordDialog records
 * with MediaRecorder itself).
 */
public class RecorderThread extends Thread {
}
