package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.Map;

/**
 * Wraps a map so that it can be put into a Bundle as one Serializable.
 */
public class SerializableMap<K, V> implements Serializable {
    private Map<K, V> map;

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }
}
