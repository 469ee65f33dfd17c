package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * An installed navigation app: id 1 Baidu, 2 Gaode, 3 Google, 4 Tencent.
 */
public class MapAppBean implements Serializable {
    public int id;
    public String name;
    public int drawable;
}
