/*
 * Null-or-empty checks for strings and byte arrays, where null counts the same as zero length.
 */
package ru.xe.common.lang;

public class Util {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(byte[] value) {
        return value == null || value.length == 0;
    }

}
