package com.fennovel.map;

/**
 * A circle on the map. The screens only remove one they hold; none draws one.
 */
public class MyCircleOverlay {

    public void remove() {
    }
}
