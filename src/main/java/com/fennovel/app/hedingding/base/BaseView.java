/*
 * Contract for views to show a text message and to open or close a progress indicator.
 */
package com.fennovel.app.hedingding.base;

public interface BaseView {
    void showToast(String msg);
    void showProgress();
    void closeProgress();
}
