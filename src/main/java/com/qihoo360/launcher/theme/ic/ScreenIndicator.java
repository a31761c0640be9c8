/*
 * Shows a row of page-indicator images, one inflated child per page, and tracks which child is
 * marked as selected. setup rebuilds every child and stores the listener. Tapping a child whose
 * index differs from the stored selection only reports that index to the listener; the highlight
 * moves when select is called. An item looks selected either by swapping in the selected or
 * unselected drawable, when one is set, or else by switching its current drawable's level between
 * 1 and 0.
 */
package com.qihoo360.launcher.theme.ic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.launcher.theme.zc520536liu.R;

import unnamed.OnThemeSelectListener;

public class ScreenIndicator extends LinearLayout implements View.OnClickListener {
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private int selectedIndex;
    private LayoutInflater inflater;
    private OnThemeSelectListener listener;

    public ScreenIndicator(Context context) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The index is stored even when it is at or beyond itemNum. In that case no item is
     * highlighted, and the next in-range select redraws every item.
     */
    public void setup(int itemNum, int selectedIndex, OnThemeSelectListener listener) {
        this.selectedIndex = selectedIndex;
        this.listener = listener;

        removeAllViews();
        for (int i = 0; i < itemNum; i++) {
            addItem();
        }

        if (selectedIndex < itemNum) {
            ImageView selectItem = (ImageView) getChildAt(selectedIndex);
            setItemState(selectItem, true);
        }
    }

    public void addItem() {
        // The child count before the add becomes the item's tag. Tags therefore equal child
        // indexes as long as items are only appended after a removeAllViews.
        final int position = getChildCount();
        ImageView button = (ImageView) inflater.inflate(R.layout.screen_indicator_item, this, false);

        setItemState(button, false);
        button.setTag(position);
        button.setOnClickListener(this);

        addView(button);
    }

    private void setItemState(ImageView item, boolean selected) {
        if (selected) {
            if (selectedDrawable != null) {
                item.setImageDrawable(selectedDrawable);
            } else {
                if (item.getDrawable() != null) {
                    item.getDrawable().setLevel(1);
                }
            }
        } else {
            if (unselectedDrawable != null) {
                item.setImageDrawable(unselectedDrawable);
            } else {
                if (item.getDrawable() != null) {
                    item.getDrawable().setLevel(0);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the already selected item does nothing. For any other item, only the listener is
        // told; the highlight is left for select to change.
        int position = (Integer) view.getTag();

        if (selectedIndex != position) {
            listener.onThemeChanged(position);
        }
    }

    public void select(int position) {
        int childCount = getChildCount();
        if (position < 0 || position >= childCount) return;

        // A stored index outside the current children, such as one left over from setup, always
        // forces a full redraw. An in-range index redraws only when the position actually changes.
        if (selectedIndex < 0 || selectedIndex >= childCount) {
            updateSelection(position);
        } else if (selectedIndex != position) {
            updateSelection(position);
        }
    }

    private void updateSelection(int position) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView buttonItem = (ImageView) getChildAt(i);
            // Any running animation on each item is stopped before its state is reset.
            buttonItem.clearAnimation();

            setItemState(buttonItem, i == position);
        }

        // The index is stored only after every child has been restyled, so the next select
        // compares against what is shown.
        selectedIndex = position;

        invalidate();
    }

}
