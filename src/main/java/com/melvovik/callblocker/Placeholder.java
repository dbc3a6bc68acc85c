/*
 * Empty final class with no members or behaviour.
 */
package com.melvovik.callblocker;

public final class Placeholder {
}
