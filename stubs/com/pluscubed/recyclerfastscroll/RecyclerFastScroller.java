package com.pluscubed.recyclerfastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for RecyclerFastScroller (com.pluscubed:recycler-fast-scroll, which no registry here
 * serves): a bar beside a RecyclerView whose handle follows the list's scroll and, dragged,
 * scrolls the list to the same fraction. It shows only while the list can scroll.
 */
public class RecyclerFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new View(context);
        // The handle colour is fixed gray in this stub. The library instead takes its bar and
        // handle colours from its own XML attributes or the theme, which this stub never reads.
        handle.setBackgroundColor(0xFF9E9E9E);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setVisibility(INVISIBLE);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                followList();
            }
        });
    }

    private int scrollRange() {
        return recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
    }

    private void followList() {
        int range = scrollRange();
        setVisibility(range > 0 ? VISIBLE : INVISIBLE);
        float fraction = range > 0 ? recyclerView.computeVerticalScrollOffset() / (float) range : 0f;
        handle.setTranslationY(fraction * (getHeight() - handle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || getHeight() == 0) {
            return false;
        }
        float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int target = Math.round(fraction * scrollRange());
        recyclerView.scrollBy(0, target - recyclerView.computeVerticalScrollOffset());
        return true;
    }
}
