package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A device a fence applies to.
 */
public class SignDevice implements Serializable {
    public String imei;
}
