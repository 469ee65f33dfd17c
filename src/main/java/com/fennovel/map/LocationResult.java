package com.fennovel.map;

/**
 * A place found by a search: the words it matched and its address.
 */
public class LocationResult {
    public String keywords;
    public String address;
}
