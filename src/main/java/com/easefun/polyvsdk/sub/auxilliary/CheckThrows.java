/*
 * Argument guards that return the value unchanged or throw a plain Exception whose message starts
 * with the given name.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import java.io.File;

public class CheckThrows {

    // Not null.
    public static <T> T checkNotNull(String name, T value) throws Exception {
        if (value == null) {
            throw new Exception(name + " is null");
        }

        return value;
    }

    // Not a file.
    public static String checkNotFile(String name, String value) throws Exception {
        // Only an existing regular file fails; a missing path or a directory passes.
        if (new File(value).isFile()) {
            throw new Exception(name + " must be a directory");
        }

        return value;
    }

    // Greater than or equal to 0.
    public static int checkRange_less0(String name, int value) throws Exception {
        // Zero passes here; checkRange_lessequal0 below rejects zero as well.
        if (value < 0) {
            throw new Exception(name + " must be greater than or equal to 0");
        }

        return value;
    }

    // Greater than 0.
    public static int checkRange_lessequal0(String name, int value) throws Exception {
        if (value <= 0) {
            throw new Exception(name + " must be greater than zero");
        }

        return value;
    }
}
