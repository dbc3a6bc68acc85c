/*
 * Record of one call-log row to delete: its id, date and number.
 */
package com.melvovik.callblocker;

public final class BlockedCall {
    long callId;
    long date;
    String number;
    final CallUtils owner;

    public BlockedCall(CallUtils obj) {
        owner = obj;
    }
}
