/*
 * Mutable record pairing a phone number with a long time value.
 */
package com.melvovik.callblocker;

public final class CallEntry {

    public String number = null;
    public long time = 0;
}
