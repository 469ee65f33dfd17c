/*
 * Orders devices by name with a Chinese-locale Collator, and puts devices that have no name after
 * all named ones.
 */
package com.fennovel.app.utils;

import com.fennovel.app.entitys.Device;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class HanziComparator implements Comparator<Device> {

    private Collator cmp = Collator.getInstance(Locale.CHINA);


    @Override
    public int compare(Device lhs, Device rhs) {

        String s1 = lhs.getDeviceName();
        String s2 = rhs.getDeviceName();

        // Two null names count as equal. Example: sorting names null, B, A gives A, B, null.
        if(s1 == null){
            return s2 == null ? 0 : 1;
        }

        if(s2 == null){
            return -1;
        }

        return cmp.compare(s1, s2);
    }
}
