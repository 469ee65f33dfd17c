/*
 * Mutable pair of two typed values in public fields.
 */
package com.fennovel.app.common;

public class TwoValues<F, S> {
    public F mFirst;
    public S mSecond;

    public TwoValues() {
    }

    public TwoValues(F f, S s) {
        this.mFirst = f;
        this.mSecond = s;
    }
}
