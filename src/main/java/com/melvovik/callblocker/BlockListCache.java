/*
 * Keeps in-memory copies of the allowed numbers, blocked numbers, blocked prefixes and four
 * boolean settings, in static collections shared by every caller. reload fills them from BlockList
 * and preferences, and the add and remove methods keep them in step with later edits. The lookup
 * methods answer from the maps, fall back to BlockList or CallUtils on a miss, and cache only
 * positive results. Exact numbers are keyed through normalizeNumber, while prefixes are stored
 * with '+' and '?' removed.
 */
package com.melvovik.callblocker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class BlockListCache {
    /**
     * Setting values keyed by preference name; a present key, true or false, stops getFlag from
     * reading preferences again.
     */
    static HashMap<String, Boolean> flagCache = new HashMap<>();
    /**
     * Keys are normalized numbers and only true is ever stored, so a missing key means not yet
     * known rather than not blocked.
     */
    static HashMap<String, Boolean> blockedNumbers = new HashMap<>();
    static HashMap<String, Boolean> allowedNumbers = new HashMap<>();
    /**
     * Prefix patterns with '+' and '?' stripped, matched with startsWith by
     * startsWithBlockedPrefix.
     */
    static Vector<String> blockedPrefixes = new Vector<>();

    /**
     * Returns the cache held by BlockService; CallBlocker treats a null result as no running cache
     * and reads stored lists directly.
     */
    public static BlockListCache getInstance() {
        return BlockService.getBlockList();
    }

    public static void reload(Context context) {
        // Flags are reset first, and each list is cleared before refilling so entries deleted from
        // storage do not linger.
        loadFlags(context);
        allowedNumbers.clear();
        Vector<String> allowedList = BlockList.getWhitelistNumbers(context);
        for (int i = 0; i < allowedList.size(); i++) {
            String allowed = allowedList.get(i);
            allowedNumbers.put(normalizeNumber(context, allowed), true);
        }
        blockedNumbers.clear();
        Vector<String> blockedList = BlockList.getPhoneNumbers(context);
        for (int i = 0; i < blockedList.size(); i++) {
            String blocked = blockedList.get(i);
            blockedNumbers.put(normalizeNumber(context, blocked), true);
        }
        blockedPrefixes.clear();
        Vector<String> prefixList = BlockList.getPatternPhoneNumbers(context);
        for (int i = 0; i < prefixList.size(); i++) {
            // Prefixes are stripped but not normalized, since normalizing would keep only the last
            // seven digits of a long pattern.
            blockedPrefixes.add(stripSymbols(prefixList.get(i)));
        }
    }

    public static void addNumbers(Context context, ArrayList numbers) {
        for (int i = 0; i < numbers.size(); i++) {
            String number = (String) numbers.get(i);
            addNumber(context, number);
        }
    }

    public static void putFlag(String key, boolean value) {
        flagCache.put(key, value);
    }

    public static boolean isBlockedNumber(Context context, String number) {
        // The lookup uses the number as given, but a hit is stored under its normalized key;
        // misses are not cached and query again each time.
        Boolean cached = blockedNumbers.get(number);
        if (cached == null) {
            boolean isBlocked = CallUtils.existsInPhones(context, number);
            if (isBlocked) {
                blockedNumbers.put(normalizeNumber(context, number), true);
            }
            return isBlocked;
        }
        return cached.booleanValue();
    }

    public static boolean getFlag(Context context, String key, boolean defaultValue) {
        Boolean cached = flagCache.get(key);
        if (cached == null) {
            // A missing key is read once and memoized, default included, so later preference
            // changes show only after loadFlags or putFlag.
            cached = PrefUtils.getBoolPref(context, key, defaultValue);
            flagCache.put(key, cached);
        }
        return cached.booleanValue();
    }

    public static boolean startsWithBlockedPrefix(String number) {
        boolean matches = false;
        // Only the number is lowercased; a pattern of only '+' and '?' strips to an empty prefix
        // that matches every number.
        String lower = number.toLowerCase();
        for (int i = 0; i < blockedPrefixes.size(); i++) {
            if (lower.startsWith(blockedPrefixes.get(i))) {
                matches = true;
                break;
            }
        }
        return matches;
    }

    private static String stripSymbols(String str) {
        // For example, '+44?' becomes '44'.
        return str.replace("+","").replace("?","");
    }

    public static void clearBlockedNumbers() {
        blockedNumbers.clear();
        blockedPrefixes.clear();
    }

    public static void loadFlags(Context context) {
        flagCache.clear();
        flagCache.put("pref_block_calls_option", PrefUtils.getBoolPref(context, "pref_block_calls_option", true));
        flagCache.put("pref_block_all_calls", PrefUtils.getBoolPref(context, "pref_block_all_calls", false));
        flagCache.put("pref_block_hidden_calls", PrefUtils.getBoolPref(context, "pref_block_hidden_calls", false));
        flagCache.put("pref_block_unknown_calls", PrefUtils.getBoolPref(context, "pref_block_unknown_calls", false));
    }

    public static boolean isInNumberList(Context context, String number) {
        // Same scheme as isBlockedNumber: a suffix match found in storage is cached under the
        // normalized key, a miss is not.
        Boolean cached = allowedNumbers.get(number);
        if (cached == null) {
            boolean hasMatch = BlockList.hasPhoneSuffixMatch(context, number);
            if (hasMatch) {
                allowedNumbers.put(normalizeNumber(context, number), true);
            }
            return hasMatch;
        }
        return cached.booleanValue();
    }

    public static void removeNumber(Context context, String number) {
        // A '?' marks a prefix pattern; only the first equal stripped prefix is removed and the
        // exact-number map is untouched.
        if (number.contains("?")) {
            String strippedNumber = stripSymbols(number);
            for (int i = 0; i < blockedPrefixes.size(); i++) {
                String blocked = blockedPrefixes.get(i);
                if (blocked.equals(strippedNumber)) {
                    blockedPrefixes.removeElementAt(i);
                    return;
                }
            }
            return;
        }
        String normalized = normalizeNumber(context, number);
        if (blockedNumbers.containsKey(normalized)) {
            blockedNumbers.remove(normalized);
        }
    }

    public static void removeAllowedNumber(Context context, String number) {
        String sNumber = normalizeNumber(context, number);
        if (allowedNumbers.containsKey(sNumber)) {
            allowedNumbers.remove(sNumber);
        }
    }

    public static void addNumber(Context context, String number) {
        // A pattern is added to the prefix list only when no equal stripped prefix exists, which
        // keeps the list free of duplicates.
        if (number.contains("?")) {
            boolean found = false;
            for (int i = 0; i < blockedPrefixes.size(); i++) {
                String blocked = blockedPrefixes.get(i);
                if (blocked.equals(stripSymbols(number))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                number = stripSymbols(number);
                blockedPrefixes.add(number);
                return;
            }
            return;
        }
        blockedNumbers.put(normalizeNumber(context, number), true);
    }

    // Dialable numbers of seven or more digits are keyed by their last seven digits.
    private static String normalizeNumber(Context context, String number) {
        number = number.replace("+", "");
        number = CallUtils.toStorageNumber(context, number);
        // For example, if the storage form is the dialable '5551234567', the key becomes
        // '1234567'; shorter or non-dialable values are kept whole.
        if (CallUtils.isDialableNumber(number) && number.length() >= 7) {
            number = number.substring(number.length() - 7);
        }
        return number;
    }
}
