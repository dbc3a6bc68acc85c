package com.melvovik.callblocker;

/**
 * Intent extra names shared by the add dialog, the list file loader and the add screens.
 */
public final class ExtraKeys {
    // int: 1 adds to the black list, 2 to the whitelist, 6 adds entries read from a list file
    public static final String extraAddType = "extraAddType";

    // ArrayList of ContactInfo offered by AddListActivity
    public static final String extraFromFileList = "extraFromFileList";

    // boolean: AddManuallyActivity opens with starts-with checked
    public static final String extraStartsWith = "extraStartsWith";
}
