package com.fennovel.app.yunche.entity;

/**
 * A kind of feedback.
 */
public class FeedBackType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
