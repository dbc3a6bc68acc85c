/*
 * Applies the blocking rules in a fixed order: the master switch, then for valid numbers the allow
 * list, exact block list and prefixes, then the all-calls, hidden and unknown-caller settings.
 * Every list and flag read goes through the cache when getInstance returns one, or straight to
 * BlockList, CallUtils and preferences when it is null.
 */
package com.melvovik.callblocker;

import android.content.Context;

import java.util.Vector;

/**
 * Decides whether an incoming number is blocked, using BlockListCache when the service holds
 * one and stored lists otherwise.
 */
public final class CallBlocker {
    // Reads a flag from the cached block list when the service is running, otherwise from preferences.
    private static boolean readFlag(BlockListCache blockList, Context context, String key, boolean defaultValue) {
        return blockList != null ? BlockListCache.getFlag(context, key, defaultValue) : PrefUtils.getBoolPref(context, key, defaultValue);
    }

    public static boolean isBlocked(Context context, String phoneNumber) {
        boolean blockAllCalls;
        BlockListCache blockList = BlockListCache.getInstance();
        boolean isInvalidNumber = CallUtils.isInvalidNumber(phoneNumber);
        // With the master setting off every call is allowed, whatever the lists say.
        if (!readFlag(blockList, context, "pref_block_calls_option", true)) {
            blockAllCalls = false;
        } else {
            // Invalid numbers skip all list checks and are judged only by the settings below.
            if (!isInvalidNumber) {
                phoneNumber = phoneNumber.replace("+", "");
                String lastSevenDigits = CallUtils.lastSevenDigits(phoneNumber);
                // Checking the allow list first means a number on both lists is allowed.
                if (blockList != null ? BlockListCache.isInNumberList(context, lastSevenDigits) : BlockList.hasPhoneSuffixMatch(context, lastSevenDigits)) {
                    return false;
                }
                if (blockList != null ? BlockListCache.isBlockedNumber(context, lastSevenDigits) : CallUtils.existsInPhones(context, lastSevenDigits)) {
                    return true;
                }
                boolean startsWithBlockedPrefix = false;
                if (blockList == null) {
                    Vector<String> blockedNumbers = BlockList.getPatternPhoneNumbers(context);
                    for (int i = 0; i < blockedNumbers.size(); i++) {
                        // Strip '+' and '?' from the pattern for comparison.
                        String blockedNumber = blockedNumbers.get(i).replace("+","").replace("?","");
                        // Prefixes are compared against the whole number without '+', not its last
                        // seven digits.
                        if (phoneNumber.startsWith(blockedNumber)) {
                            startsWithBlockedPrefix=true;
                            break;
                        }
                    }
                } else {
                    startsWithBlockedPrefix = BlockListCache.startsWithBlockedPrefix(phoneNumber);
                }
                if (startsWithBlockedPrefix) {
                    return true;
                }
            }
            blockAllCalls = readFlag(blockList, context, "pref_block_all_calls", false);
            if (!blockAllCalls) {
                boolean blockHiddenCalls = readFlag(blockList, context, "pref_block_hidden_calls", false);
                if (blockHiddenCalls && isInvalidNumber) {
                    blockAllCalls = true;
                } else {
                    boolean blockUnknownContacts = readFlag(blockList, context, "pref_block_unknown_calls", false);
                    // With unknown-caller blocking on, a number with no contact raw ids is blocked
                    // at once.
                    if (blockUnknownContacts && CallUtils.findContactRawIds(context, phoneNumber).size() == 0) {
                        return true;
                    }
                    // Otherwise a call is blocked only if hidden or unknown blocking is on and the
                    // number is not dialable; for example, with only unknown blocking on, a saved
                    // contact with a dialable number passes.
                    blockAllCalls = (blockHiddenCalls || blockUnknownContacts) && !CallUtils.isDialableNumber(phoneNumber);
                }
            }
        }
        return blockAllCalls;
    }
}
