package com.AltaBex.MobileACS.SwipeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.AltaBex.MobileACS.R;

import java.util.HashSet;

/**
 * A ListView whose rows have a front view (R.id.front) over a back view (R.id.back) holding the
 * row's buttons. An open row hides its front, so the back shows; tapping the back closes it.
 * Adapters must call recycle for every row they bind.
 */
public class SwipeListView extends ListView {
    private SwipeListViewListener listener;
    private HashSet<Integer> opened = new HashSet<Integer>();

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * A new adapter starts with every row closed.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        opened.clear();
        super.setAdapter(adapter);
    }

    public void openAnimate(int position) {
        if (!opened.contains(position)) {
            setOpened(position, true);
        }
    }

    public void closeOpenedItems() {
        for (Integer position : opened.toArray(new Integer[0])) {
            setOpened(position, false);
        }
    }

    /**
     * Shows the stored state of position on a row view being bound to it, and sets the front and
     * back click listeners for that position.
     */
    public void recycle(View convertView, final int position) {
        View front = convertView.findViewById(R.id.front);
        front.setVisibility(opened.contains(position) ? View.INVISIBLE : View.VISIBLE);
        // A click listener also makes the front take the whole touch, so the adapter's touch
        // listener on it sees ACTION_UP.
        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickFrontView(position);
            }
        });
        convertView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickBackView(position);
                setOpened(position, false);
            }
        });
    }

    public int getCountSelected() {
        return getCheckedItemCount();
    }

    public void unselectedChoiceStates() {
        clearChoices();
    }

    private void setOpened(int position, boolean open) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            row.findViewById(R.id.front).setVisibility(open ? View.INVISIBLE : View.VISIBLE);
        }
        if (open) {
            opened.add(position);
            listener.onOpened(position, false);
        } else {
            opened.remove(position);
            listener.onClosed(position, false);
        }
    }
}
