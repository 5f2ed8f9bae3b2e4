/*
 * Returns File objects for the app's storage folders, calling mkdir for any level it finds
 * missing. Two folders sit under the directory FileUtils gives for "recorderDir", and two sit
 * three levels under the external storage root: a fixed folder, then a folder named by the
 * app_name_common string, then the target folder. getRawPcmPath maps each of 88 raw resource ids
 * to a .pcm file name in the decoded-audio folder and returns that path, or null for any other id.
 * The result of mkdir is never checked, so a returned folder may not exist.
 */
package com.lordavia.panotron.storage;

import android.content.Context;
import android.os.Environment;

import com.lordavia.classicpiano.cn.R;
import com.lordavia.commonapi.util.FileUtils;

import java.io.File;

/**
 * Keeps no state; every method is static and re-checks the filesystem on each call.
 */
public class StoragePaths {
    /**
     * Folder for PCM files decoded from raw resources, named "AudioDecodedCache" under the
     * directory FileUtils gives for "recorderDir". getRawPcmPath puts its paths here.
     */
    public static File getAudioDecodedDir(Context context) {
        // Context is not read in this method, so null is accepted; only the last level is made
        // here, and mkdir makes a single level, which needs the parent to exist.
        File parent = FileUtils.getDir("recorderDir");
        File child = new File(parent, "AudioDecodedCache");
        if (!child.exists() || !child.isDirectory()) {
            child.mkdir();
        }
        return child;
    }


    /**
     * Same steps as getAudioDecodedDir with the folder name recordTemp, so the two folders are
     * siblings under the recorderDir parent; Context is again not read.
     */
    public static File getRecordTempDir(Context context) {
        File parent = FileUtils.getDir("recorderDir");
        File child = new File(parent, "recordTemp");
        if (!child.exists() || !child.isDirectory()) {
            child.mkdir();
        }
        return child;
    }

    public static File getPlayerDir(Context context) {
        String ext_state = Environment.getExternalStorageState();
        // The root is the absolute external storage directory joined as a string to the fixed
        // folder name with the platform separator.
        File SDdir = new File(Environment.getExternalStorageDirectory()
                .getAbsoluteFile() + File.separator+"lordavia");
        // Levels are made top-down because mkdir creates only one level; the app-name and Player
        // folders cannot be made until this one exists.
        if (!SDdir.exists()) {
            SDdir.mkdir();
        }
        // Context must be non-null here, since its resources supply the string that names the
        // per-app folder; changing that string moves every path built below it.
        String app_name = context.getResources().getString( R.string.app_name_common );
        File EDdir = new File(SDdir, app_name);
        if (!EDdir.exists()) {
            EDdir.mkdir();
        }
        File child = new File(EDdir, "Player");
        if (!child.exists() || !child.isDirectory()) {
            child.mkdir();
        }
        return child;
    }


    /**
     * Same three-level layout as getPlayerDir, ending in Audios instead of Player, so both folders
     * share one per-app parent.
     */
    public static File getAudiosDir(Context context) {
        String ext_state = Environment.getExternalStorageState();
        File SDdir = new File(Environment.getExternalStorageDirectory()
                .getAbsoluteFile() + File.separator+"lordavia");
        if (!SDdir.exists()) {
            SDdir.mkdir();
        }
        String app_name = context.getResources().getString( R.string.app_name_common );
        File EDdir = new File(SDdir, app_name);
        if (!EDdir.exists()) {
            EDdir.mkdir();
        }
        File child = new File(EDdir, "Audios");
        if (!child.exists() || !child.isDirectory()) {
            child.mkdir();
        }
        return child;
    }


    /**
     * Builds a path name only; the .pcm file itself is neither checked nor created here.
     */
    public static String getRawPcmPath(int id, Context context) {
        // Ids are compared in order and the first match returns. getAudioDecodedDir runs only in
        // the matching branch, so an id with no match touches no files. Joining a File to a String
        // uses its path: R.raw.s07 gives the decoded folder's path followed by /s07.pcm.
        if(id == R.raw.s01) return getAudioDecodedDir(context) + "/s01.pcm";
        if(id == R.raw.s02) return getAudioDecodedDir(context) + "/s02.pcm";
        if(id == R.raw.s03) return getAudioDecodedDir(context) + "/s03.pcm";
        if(id == R.raw.s04) return getAudioDecodedDir(context) + "/s04.pcm";
        if(id == R.raw.s05) return getAudioDecodedDir(context) + "/s05.pcm";
        if(id == R.raw.s06) return getAudioDecodedDir(context) + "/s06.pcm";
        if(id == R.raw.s07) return getAudioDecodedDir(context) + "/s07.pcm";
        if(id == R.raw.s08) return getAudioDecodedDir(context) + "/s08.pcm";
        if(id == R.raw.s09) return getAudioDecodedDir(context) + "/s09.pcm";
        if(id == R.raw.s10) return getAudioDecodedDir(context) + "/s10.pcm";
        if(id == R.raw.s11) return getAudioDecodedDir(context) + "/s11.pcm";
        if(id == R.raw.s12) return getAudioDecodedDir(context) + "/s12.pcm";
        if(id == R.raw.s13) return getAudioDecodedDir(context) + "/s13.pcm";
        if(id == R.raw.s14) return getAudioDecodedDir(context) + "/s14.pcm";
        if(id == R.raw.s15) return getAudioDecodedDir(context) + "/s15.pcm";
        if(id == R.raw.s16) return getAudioDecodedDir(context) + "/s16.pcm";
        if(id == R.raw.s17) return getAudioDecodedDir(context) + "/s17.pcm";
        if(id == R.raw.s18) return getAudioDecodedDir(context) + "/s18.pcm";
        if(id == R.raw.s19) return getAudioDecodedDir(context) + "/s19.pcm";
        if(id == R.raw.s20) return getAudioDecodedDir(context) + "/s20.pcm";
        if(id == R.raw.s21) return getAudioDecodedDir(context) + "/s21.pcm";
        if(id == R.raw.s22) return getAudioDecodedDir(context) + "/s22.pcm";
        if(id == R.raw.s23) return getAudioDecodedDir(context) + "/s23.pcm";
        if(id == R.raw.s24) return getAudioDecodedDir(context) + "/s24.pcm";
        if(id == R.raw.s25) return getAudioDecodedDir(context) + "/s25.pcm";
        if(id == R.raw.s26) return getAudioDecodedDir(context) + "/s26.pcm";
        if(id == R.raw.s27) return getAudioDecodedDir(context) + "/s27.pcm";
        if(id == R.raw.s28) return getAudioDecodedDir(context) + "/s28.pcm";
        if(id == R.raw.s29) return getAudioDecodedDir(context) + "/s29.pcm";
        if(id == R.raw.s30) return getAudioDecodedDir(context) + "/s30.pcm";

        // The file name copies the two-digit suffix of the resource name, so s31 maps to s31.pcm.
        if(id == R.raw.s31) return getAudioDecodedDir(context) + "/s31.pcm";
        if(id == R.raw.s32) return getAudioDecodedDir(context) + "/s32.pcm";
        if(id == R.raw.s33) return getAudioDecodedDir(context) + "/s33.pcm";
        if(id == R.raw.s34) return getAudioDecodedDir(context) + "/s34.pcm";
        if(id == R.raw.s35) return getAudioDecodedDir(context) + "/s35.pcm";
        if(id == R.raw.s36) return getAudioDecodedDir(context) + "/s36.pcm";
        if(id == R.raw.s37) return getAudioDecodedDir(context) + "/s37.pcm";
        if(id == R.raw.s38) return getAudioDecodedDir(context) + "/s38.pcm";
        if(id == R.raw.s39) return getAudioDecodedDir(context) + "/s39.pcm";

        // A raw sample outside s01 to s88 needs its own line here; otherwise its id falls through
        // to null.
        if(id == R.raw.s40) return getAudioDecodedDir(context) + "/s40.pcm";
        if(id == R.raw.s41) return getAudioDecodedDir(context) + "/s41.pcm";
        if(id == R.raw.s42) return getAudioDecodedDir(context) + "/s42.pcm";
        if(id == R.raw.s43) return getAudioDecodedDir(context) + "/s43.pcm";
        if(id == R.raw.s44) return getAudioDecodedDir(context) + "/s44.pcm";
        if(id == R.raw.s45) return getAudioDecodedDir(context) + "/s45.pcm";
        if(id == R.raw.s46) return getAudioDecodedDir(context) + "/s46.pcm";
        if(id == R.raw.s47) return getAudioDecodedDir(context) + "/s47.pcm";
        if(id == R.raw.s48) return getAudioDecodedDir(context) + "/s48.pcm";
        if(id == R.raw.s49) return getAudioDecodedDir(context) + "/s49.pcm";

        // The "/" written into each name is the separator File uses on Android, so the result is a
        // usable path.
        if(id == R.raw.s50) return getAudioDecodedDir(context) + "/s50.pcm";
        if(id == R.raw.s51) return getAudioDecodedDir(context) + "/s51.pcm";
        if(id == R.raw.s52) return getAudioDecodedDir(context) + "/s52.pcm";
        if(id == R.raw.s53) return getAudioDecodedDir(context) + "/s53.pcm";
        if(id == R.raw.s54) return getAudioDecodedDir(context) + "/s54.pcm";
        if(id == R.raw.s55) return getAudioDecodedDir(context) + "/s55.pcm";
        if(id == R.raw.s56) return getAudioDecodedDir(context) + "/s56.pcm";
        if(id == R.raw.s57) return getAudioDecodedDir(context) + "/s57.pcm";
        if(id == R.raw.s58) return getAudioDecodedDir(context) + "/s58.pcm";
        if(id == R.raw.s59) return getAudioDecodedDir(context) + "/s59.pcm";

        // Because the folder lookup runs inside the matching branch, each request re-checks the
        // decoded folder and creates it if missing.
        if(id == R.raw.s60) return getAudioDecodedDir(context) + "/s60.pcm";
        if(id == R.raw.s61) return getAudioDecodedDir(context) + "/s61.pcm";
        if(id == R.raw.s62) return getAudioDecodedDir(context) + "/s62.pcm";
        if(id == R.raw.s63) return getAudioDecodedDir(context) + "/s63.pcm";
        if(id == R.raw.s64) return getAudioDecodedDir(context) + "/s64.pcm";
        if(id == R.raw.s65) return getAudioDecodedDir(context) + "/s65.pcm";
        if(id == R.raw.s66) return getAudioDecodedDir(context) + "/s66.pcm";
        if(id == R.raw.s67) return getAudioDecodedDir(context) + "/s67.pcm";
        if(id == R.raw.s68) return getAudioDecodedDir(context) + "/s68.pcm";
        if(id == R.raw.s69) return getAudioDecodedDir(context) + "/s69.pcm";

        if(id == R.raw.s70) return getAudioDecodedDir(context) + "/s70.pcm";
        if(id == R.raw.s71) return getAudioDecodedDir(context) + "/s71.pcm";
        if(id == R.raw.s72) return getAudioDecodedDir(context) + "/s72.pcm";
        if(id == R.raw.s73) return getAudioDecodedDir(context) + "/s73.pcm";
        if(id == R.raw.s74) return getAudioDecodedDir(context) + "/s74.pcm";
        if(id == R.raw.s75) return getAudioDecodedDir(context) + "/s75.pcm";
        if(id == R.raw.s76) return getAudioDecodedDir(context) + "/s76.pcm";
        if(id == R.raw.s77) return getAudioDecodedDir(context) + "/s77.pcm";
        if(id == R.raw.s78) return getAudioDecodedDir(context) + "/s78.pcm";
        if(id == R.raw.s79) return getAudioDecodedDir(context) + "/s79.pcm";

        // s88 is the highest id handled, which makes 88 mapped resources starting from s01.
        if(id == R.raw.s80) return getAudioDecodedDir(context) + "/s80.pcm";
        if(id == R.raw.s81) return getAudioDecodedDir(context) + "/s81.pcm";
        if(id == R.raw.s82) return getAudioDecodedDir(context) + "/s82.pcm";
        if(id == R.raw.s83) return getAudioDecodedDir(context) + "/s83.pcm";
        if(id == R.raw.s84) return getAudioDecodedDir(context) + "/s84.pcm";
        if(id == R.raw.s85) return getAudioDecodedDir(context) + "/s85.pcm";
        if(id == R.raw.s86) return getAudioDecodedDir(context) + "/s86.pcm";
        if(id == R.raw.s87) return getAudioDecodedDir(context) + "/s87.pcm";
        if(id == R.raw.s88) return getAudioDecodedDir(context) + "/s88.pcm";

        // Any other id yields null, so callers must check the result before building a File or
        // stream from it.
        return null;
    }

}
