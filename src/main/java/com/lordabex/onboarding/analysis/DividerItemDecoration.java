/*
 * Draws dividers for a RecyclerView with the theme's listDivider drawable, in one of four layouts
 * chosen by an integer code. The constructor loads the drawable and then validates the code
 * through setOrientation. After that, getItemOffsets and onDraw both branch on the stored code:
 * the first reserves space around each item and the second picks one drawing routine. Each routine
 * loops over the children the RecyclerView holds and calls setBounds on the one shared drawable
 * before each draw, so no bounds carry over from one child to the next.
 */
package com.lordabex.onboarding.analysis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    // 0: divider right of each item, 1: divider below each item, 3: grid outlines, 4: boxes
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // If the theme defines no listDivider, divider stays null and the first getIntrinsicWidth,
        // setBounds or draw call on it throws NullPointerException.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        // An unsupported code makes the constructor throw, so no instance is built with an invalid
        // orientation.
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // These offsets come on top of each item's own margins. For a 2 px drawable, code 4 adds 2
        // px on every side and code 0 adds 2 px on the right, while code 3 adds nothing, so its
        // outlines fall inside the margin box.
        if (orientation == 0) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else if (orientation == 3) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 4) {
            outRect.set(divider.getIntrinsicWidth(), divider.getIntrinsicWidth(), divider.getIntrinsicWidth(), divider.getIntrinsicWidth());
        } else {
            throw new IllegalArgumentException("invalid orientation");
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == 0) {
            drawVerticalDividers(c, parent);
        } else if (orientation == 1) {
            drawHorizontalDividers(c, parent);
        } else if (orientation == 4) {
            drawBoxDividers(c, parent);
        } else if (orientation == 3) {
            drawGridDividers(c, parent);
        } else {
            throw new IllegalArgumentException("invalid orientation");
        }
    }

    /**
     * Fills each child's whole margin box. onDraw paints before the item views, so the drawable
     * shows only where the item leaves it uncovered, such as the insets that code 4 reserves.
     */
    public void drawBoxDividers(Canvas c, RecyclerView parent) {
        final int childLength = parent.getChildCount();
        for (int i = 0; i < childLength; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws four strips inside each margin box, each as thick as the intrinsic height, along the
     * left, right, top and bottom edges in that order.
     */
    public void drawGridDividers(Canvas c, RecyclerView parent) {
        final int childLength = parent.getChildCount();
        for (int i = 0; i < childLength; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            divider.setBounds(left, top, left + divider.getIntrinsicHeight(), bottom);
            divider.draw(c);

            divider.setBounds(right - divider.getIntrinsicHeight(), top, right, bottom);
            divider.draw(c);

            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);

            divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
            divider.draw(c);

            divider.draw(c);
        }
    }

    /**
     * The strip starts at the child's right edge plus its right margin and spans the parent's
     * padded height. A child with right 300, margin 8 and a 2 px drawable gets x 308 to 310.
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childLength = parent.getChildCount();
        for (int i = 0; i < childLength; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * With bottom 500, margin 4 and a 2 px drawable, the strip covers y 504 to 506 across the
     * parent's padded width.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childLength = parent.getChildCount();
        for (int i = 0; i < childLength; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setOrientation(int orientation) {
        // Code 2 and every other value throw before the field is written, so an invalid call
        // leaves the previous orientation in place.
        switch (orientation) {
            case 0:
            case 1:
            case 3:
            case 4:
                break;
            default:
                throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }
}
