package com.fennovel.app.entitys;

/**
 * One step of a StepsView: its name and state (1 reached, 0 not yet).
 */
public class StepBean {
    private int state;
    private String name;

    public StepBean(int state, String name) {
        this.state = state;
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }
}
