/*
 * Parses a dotted version string into up to four integer parts and compares two versions part by
 * part.
 */
package com.baidu.roocore.utils;

public class VersionNum {
    /**
     * A part absent from the string stays -1, so it sorts below any real value such as 0.
     */
    private int major = -1;
    private int minor = -1;
    private int patch = -1;
    private int build = -1;

    /**
     * Throws NumberFormatException for any part that is not an integer, including an empty string.
     * Parts after the fourth are ignored.
     */
    public VersionNum(String ver) {
        String[] items = ver.split("\\.");
        int length = items.length;
        if (length > 0) {
            major = Integer.parseInt(items[0]);
        }

        if (length > 1) {
            minor = Integer.parseInt(items[1]);
        }

        if (length > 2) {
            patch = Integer.parseInt(items[2]);
        }

        if (length > 3) {
            build = Integer.parseInt(items[3]);
        }
    }

    /**
     * The result is a signed difference, not just -1, 0 or 1. For example, "1.2" against "1.2.0"
     * compares patch -1 with 0 and returns -1, so "1.2" is older.
     */
    public int compareTo(VersionNum other) {
        int diff = major - other.major;
        if (diff != 0) {
            return diff;
        }

        diff = minor - other.minor;
        if (diff != 0) {
            return diff;
        }

        diff = patch - other.patch;
        if (diff != 0) {
            return diff;
        }

        return build - other.build;
    }
}
