/* Stand-in for the outside framework's file helper: creates a directory (true when it was created). */
package com.obdera.frame.util;

import java.io.File;

public class FileUtil {

    public static boolean createDir(String path) {
        return new File(path).mkdirs();
    }
}
