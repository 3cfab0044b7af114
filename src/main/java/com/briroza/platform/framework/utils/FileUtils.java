package com.briroza.platform.framework.utils;

import com.briroza.platform.common.constants.CommConstants;

import java.io.File;

/**
 * Creating it makes the app's folders on the storage.
 */
public class FileUtils {
    public FileUtils() {
        for (String dir : new String[]{CommConstants.SD_CARD, CommConstants.SD_DOWNLOAD,
                CommConstants.SD_DATA_PIC, CommConstants.SD_DATA_VIDEO, CommConstants.SD_DATA_FILE,
                CommConstants.SD_CARD_IMPICTURES}) {
            new File(dir).mkdirs();
        }
    }
}
