/*
 * Static helpers that join two object arrays, copy an array into a mutable ArrayList, and unbox
 * Integer arrays to int arrays.
 */
package com.ixlezo.mobile.android.util;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayUtils {

    /**
     * Returns null if either array is null; otherwise t1's elements then t2's, so lengths 2 and 3
     * give length 5.
     */
    public static Object[]  addAll(Object[] t1, Object[] t2) {
        
        Object[] newObj = null;
        
        if (t1 != null && t2 != null) {
            
            newObj = new Object[t1.length + t2.length];
            
            int pos = 0;
            for (Object obj : t1) {
                newObj[pos++] = obj;
            }
            
            for (Object obj : t2) {
                newObj[pos++] = obj;
            }
        }
        
        return newObj;
    }
    
    public static <T> ArrayList<T> asList(T[] array) {
        if (array == null) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(Arrays.asList(array));
    }
    
    /**
     * Null elements become defaultValue, so {1, null} with -1 gives {1, -1}.
     */
    public static int[] toIntFromInteger(Integer[] integers, int defaultValue) {
        
        int[] ret = new int[integers.length];
        
        for (int i=0; i<integers.length; i++) {
            if (integers[i] == null) {
                ret[i] = defaultValue;
            }
            else {
                ret[i] = integers[i];
            }
        }
        
        return ret;
    }
    
}
