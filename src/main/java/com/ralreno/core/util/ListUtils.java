/*
 * Two helpers for String lists that compare entries with TextUtils.equals, so null entries match
 * each other.
 */
package com.ralreno.core.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static boolean containsSameItems(List<String> newList, List<String> oldList) {
        //null == null
        if (newList == oldList)
            return true;
        //size
        if (newList == null || oldList == null || newList.size() != oldList.size())
            return false;

        // Sizes are equal here; each new item is searched in oldList, O(n·m), and duplicates are
        // not counted, so [a, a] against [a, b] gives true.
        for (String itemNew : newList) {
            boolean isSame = false;
            for (String itemOld : oldList) {
                if (TextUtils.equals(itemNew, itemOld)) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                return false;
            }
        }

        return true;
    }

    public static List<String> removeItem(List<String> originalList, String item) {
        // A null or empty item returns originalList itself, not a copy; otherwise a new list
        // without every equal entry is built.
        if (TextUtils.isEmpty(item)) {
            return originalList == null ? new ArrayList<String>() : originalList;
        }
        List<String> newList = new ArrayList<String>();
        if (originalList != null) {
            for (String currItem : originalList) {
                if (!TextUtils.equals(item, currItem)) {
                    newList.add(currItem);
                }
            }
        }
        return newList;
    }
}
