/*
 * Send-state codes 10 to 12, the same values that ChatAdapter declares and matches in its right
 * holder.
 */
package com.gartevan.wecare.watch.chat;

public class ChatConstant {

    public static final int STATE_SENDING = 10;
    public static final int STATE_FAILED = 11;
    public static final int STATE_SUCCESS = 12;
}
