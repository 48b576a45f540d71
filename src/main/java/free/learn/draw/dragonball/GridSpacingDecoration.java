/*
 * Turns the dp gap into whole pixels once, then gives each cell its insets from its column and
 * row, so that the right inset of one column plus the left inset of the next always add up to the
 * gap. Any layout manager other than GridLayoutManager counts as one column.
 */
package free.learn.draw.dragonball;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves a gap of the given size between the cells of a grid: between neighbouring columns and above
 * every row but the first, none along the outer edges. Each column gives up an equal share of the gaps.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(Context context, float dp) {
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int column = position % spanCount;
        // Each column loses an equal share of one gap. With a spacing of 8 px and 4 columns,
        // column 0 gets left 0 and right 8 - 8/4 = 6, and column 1 gets left 16/4... left 8/4 = 2
        // and right 8 - 16/4 = 4, so 6 + 2 = 8 between them. Column 3 gets left 24/4 = 6 and right
        // 8 - 32/4 = 0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Cells in the first row have positions 0 to spanCount - 1 and get no top gap, so the
        // grid's top edge stays flush.
        outRect.top = position >= spanCount ? spacing : 0;
        outRect.bottom = 0;
    }
}
