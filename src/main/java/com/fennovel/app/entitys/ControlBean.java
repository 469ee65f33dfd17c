package com.fennovel.app.entitys;

/**
 * One entry of the remote-control grid.
 */
public class ControlBean {
    public int id;
    public int imgRes;
    public String text;
}
