/*
 * Implements every SwipeListViewListener callback as an empty method, so a subclass overrides only
 * the events it needs. Of these callbacks, SwipeListView itself calls only onOpened, onClosed,
 * onClickFrontView and onClickBackView; the others run only if other code calls them.
 */
package com.AltaBex.MobileACS.SwipeListView;

/**
 * Empty SwipeListViewListener, so users override only the callbacks they need.
 */
public abstract class BaseSwipeListViewListener implements SwipeListViewListener {
    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    /**
     * Returns -1 for every position; a subclass that wants a swipe mode chosen per row must
     * override this.
     */
    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }
}
