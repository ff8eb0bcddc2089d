package com.zentetro.netsafe.tool;

public class StringUtils {
    /** True for null, empty, or whitespace only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
