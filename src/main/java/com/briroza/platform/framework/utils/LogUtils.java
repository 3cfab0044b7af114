package com.briroza.platform.framework.utils;

import android.util.Log;

import com.briroza.platform.common.constants.CommConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Logs a line, and keeps it in the app's log file (SD_CARD/log/log.txt) too.
 */
public class LogUtils {

    /** level is "v", "d", "i", "w" or "e". */
    public static void writeLogtoFile(String level, String tag, String text) {
        Log.println("e".equals(level) ? Log.ERROR : "w".equals(level) ? Log.WARN : Log.DEBUG, tag, text);
        File file = new File(CommConstants.SD_CARD, "log/log.txt");
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file, true)) {
            out.write(DateUtils.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + level + " " + tag + " " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
