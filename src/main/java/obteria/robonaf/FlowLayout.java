/*
 * Lays children out left to right in rows, starting a new row when the next child would cross the
 * right edge. onMeasure works out each child's position and stores it in that child's
 * LayoutParams; onLayout only reads those positions back, so it relies on a measure pass having
 * run first. Every child must carry FlowLayout.LayoutParams, or the casts throw. Each child's own
 * horizontal and vertical spacing is added after it and below its row.
 */
package obteria.robonaf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

// Places its children left to right and starts a new row when the next child does not fit the width
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Right edge for wrapping. An UNSPECIFIED width gives MAX_VALUE, so nothing ever wraps.
        // For example, a 1000 px spec with 10 px right padding wraps at 990.
        int right = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
                Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int maxX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // new row when the child does not fit
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                // The x > left-padding test means a child wider than the row still goes on the
                // current row by itself, instead of opening an empty row first.
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            lp.x = x;
            lp.y = y;
            // Widest extent without the trailing spacing, so the gap after a row's last child does
            // not widen the layout.
            maxX = Math.max(maxX, x + child.getMeasuredWidth());
            x += child.getMeasuredWidth() + lp.horizontalSpacing;
            // A row is as tall as its tallest child plus that child's vertical spacing, so the
            // last row's gap is counted in the measured height too.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }
        // resolveSize keeps the wanted size under AT_MOST and replaces it with the spec's size
        // under EXACTLY.
        setMeasuredDimension(resolveSize(maxX + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Positions are relative to this view, so l and t are not added.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    // The gap after a child and the gap below its row
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int x;
        int y;
        int horizontalSpacing;
        int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
