package com.fennovel.app.entitys;

import java.util.List;

/**
 * The instruction types of a V50 device and its model type.
 */
public class V50Types {
    private String mcType;
    private List<DataBean> data;

    public String getMcType() {
        return mcType;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String typeName;

        public String getId() {
            return id;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
