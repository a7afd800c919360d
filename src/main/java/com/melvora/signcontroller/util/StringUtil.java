package com.melvora.signcontroller.util;

import java.util.ArrayList;
import java.util.Arrays;

public class StringUtil {

    /**
     * Splits str at each sep, keeping empty fields.
     * @return the fields, or null if str is null
     */
    public static String[] split(String str, char sep) {
        if (str == null) {
            return null;
        }
        ArrayList fields = new ArrayList();
        int start = 0;
        int idx;
        while ((idx = str.indexOf(sep, start)) != -1) {
            fields.add(str.substring(start, idx));
            start = idx + 1;
        }
        fields.add(str.substring(start));
        return (String[]) fields.toArray(new String[fields.size()]);
    }

    public static String toString(int[] values) {
        return Arrays.toString(values);
    }
}
