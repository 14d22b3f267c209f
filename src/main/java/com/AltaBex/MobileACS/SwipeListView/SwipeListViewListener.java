/*
 * Declares the callbacks a swipeable list sends to its listener: rows opening, closing and being
 * dragged, taps on a row's front or back view, dismissals, reaching either end of the list, and
 * multi-choice selection changes.
 */
package com.AltaBex.MobileACS.SwipeListView;

public interface SwipeListViewListener{
    public void onOpened(int position, boolean toRight);
    public void onClosed(int position, boolean fromRight);
    public void onListChanged();   
    public void onMove(int position, float x);
    public void onStartOpen(int position, int action, boolean right);
    public void onStartClose(int position, boolean right);
    public void onClickFrontView(int position);
    public void onClickBackView(int position);
    public void onDismiss(int[] reverseSortedPositions);
    public void onLastListItem();
    public void onFirstListItem();
    public void onChoiceStarted();
    public void onChoiceEnded();
    public void onChoiceChanged(int position, boolean selected);
    /**
     * The only callback that returns a value: the implementer gives back an int swipe mode for the
     * row at this position.
     */
    public int onChangeSwipeMode(int position);
}
