/*
 * Serializable organization with its devices, which getDevicePyList returns as a copy, optionally
 * sorted with HanziComparator.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.utils.HanziComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class DevListOrganize implements Serializable {
    public String id;
    public String organizeName;
    public String total;
    public ArrayList<Device> deviceInfoList;
    /**
     * Transient, so the field is null after Java deserialization, and getDevicePyList recreates it
     * before sorting.
     */
    transient HanziComparator hanziComparator = new HanziComparator();

    //获取 拼音排序后的列表
    public ArrayList<Device> getDevicePyList(boolean isSort) {
        // Sorting works on this copy, so deviceInfoList keeps its order; a null source gives an
        // empty list.
        ArrayList<Device> list = new ArrayList<>();
        if (deviceInfoList != null) {
            list.addAll(deviceInfoList);

            if (isSort) {
                // 根据a-z进行排序源数据
                if (hanziComparator == null) {
                    hanziComparator = new HanziComparator();
                }
                Collections.sort(list, hanziComparator);
            }
        }
        return list;
    }
}
