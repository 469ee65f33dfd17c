package com.fennovel.app.views.dockexpandablelistView.controller;

import android.view.View;

/** Fills the pinned header view for the group it now stands for. */
public interface IDockingHeaderUpdateListener {
    void onUpdate(View headerView, int groupPosition, boolean isExpanded);
}
