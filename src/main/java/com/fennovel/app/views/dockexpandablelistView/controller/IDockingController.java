package com.fennovel.app.views.dockexpandablelistView.controller;

/**
 * Implemented by the adapter of a DockingExpandableListView: tells, for the first visible group and
 * child (-1 for the group row itself), how the pinned group header shows.
 */
public interface IDockingController {
    /** No pinned header. */
    int DOCKING_HEADER_HIDDEN = 1;
    /** The header is being pushed up by the next group. */
    int DOCKING_HEADER_DOCKING = 2;
    /** The header is pinned at the top. */
    int DOCKING_HEADER_DOCKED = 3;

    int getDockingState(int firstVisibleGroup, int firstVisibleChild);
}
