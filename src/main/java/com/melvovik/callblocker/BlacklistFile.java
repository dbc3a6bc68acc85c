/*
 * Reads and writes a plain-text blacklist, one number per line, at blacklist.txt inside a folder
 * named after the app on external storage. Export returns the written path, or null on failure.
 * Loading returns a Vector of lines, or null when the file can't be read. formatNumber prefixes
 * numbers that look global with a left-to-right mark for display.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class BlacklistFile {

    public static String exportBlacklist(Context context, Vector candidatePhones){
        String filePath = null;

        File bannedDir =  new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));

        // mkdir creates only the last folder. The second exists check catches a failed mkdir, in
        // which case the method returns null.
        if (!bannedDir.exists()){
            bannedDir.mkdir();
        }
        if (bannedDir.exists()){
            File filePhones = new File(bannedDir.getAbsolutePath(), "blacklist.txt");
            filePath = filePhones.getAbsolutePath();
            OutputStream streamOut = null;

            try {
                streamOut = new BufferedOutputStream(new FileOutputStream(filePhones));

                // Each entry is cast to String and written in the platform default charset,
                // followed by a newline. An empty vector yields an empty file.
                for(int iCounter = 0 ;  iCounter < candidatePhones.size(); iCounter ++ ){
                    streamOut.write(((String) candidatePhones.get(iCounter)).getBytes());
                    streamOut.write("\n".getBytes());
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A write failure nulls the path, but the stream is still flushed and closed
                // below.
                filePath = null;
            }

            if (streamOut != null){
                try {
                    streamOut.flush();
                    streamOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    filePath = null;
                }
            }

        }
        return filePath;
    }

    public static Vector loadBlacklist(Context context){
        File bannedDir =  new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        File phonesFile = new File(bannedDir.getAbsolutePath(), "blacklist.txt");

        return readLinesFromFile(phonesFile);
    }

    private static Vector readLinesFromFile(File fileLoad){
        Vector vPhoneNumbers = null;

        try {
            BufferedReader br = new BufferedReader(new FileReader(fileLoad));
            String line;
            vPhoneNumbers = new Vector();

            // Lines are kept exactly as read, blank ones included. An empty file gives an empty
            // Vector, not null.
            while ((line = br.readLine()) != null) {
                vPhoneNumbers.add(line);
            }
            br.close();
        }
        catch (IOException e) {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // yields null.
            vPhoneNumbers = null;
            e.printStackTrace();
        }

        return vPhoneNumbers;
    }

    public static Vector readLinesFromPath(String path){
        File fileLoad = new File(path);
        return readLinesFromFile(fileLoad);
    }

    public static String formatNumber(String strNumber){
        final String LEFT_TO_RIGHT_MARK = "\u200E";

        // Separators are stripped only for the test, and the returned string keeps them. For
        // example, "+1 555-0100" is tested as "+15550100", passes, and comes back as the original
        // text with the mark in front.
        if (PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber))){
            strNumber = LEFT_TO_RIGHT_MARK + strNumber;
        }
        return strNumber;
    }

    public static boolean blacklistExists(Context context){
        File dirBlacklist =  new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        File fileBlacklist = new File(dirBlacklist.getAbsolutePath(), "blacklist.txt");

        return fileBlacklist.exists();
    }
}
