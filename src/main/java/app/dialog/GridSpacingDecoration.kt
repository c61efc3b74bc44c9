/*
 * Computes per-item offsets for a RecyclerView grid: half the horizontal spacing on each side,
 * verticalSpacing above rows after the first, and no outer side for edge columns. With spanCount
 * 3, position 4 is column 1 and gets top spacing and both halves, while position 3 is column 0 and
 * gets no left offset.
 */
package app.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A non-grid layout manager yields 0, so every item except position 0 takes top spacing
        // and the column logic is skipped.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 0
        val position = parent.getChildAdapterPosition(view)

        if (position >= spanCount) {
            outRect.top = verticalSpacing
        }

        if (position == 0 && spanCount == 0) {
            outRect.top = 0
        }

        outRect.right = horizontalSpacing / 2
        outRect.left = horizontalSpacing / 2


        if (spanCount == 0) {
            return
        }

        val column = position % spanCount

        // Outer columns get no spacing on their outer edge
        if (column == 0) {
            outRect.left = 0
        }

        if (column == spanCount - 1) {
            outRect.right = 0
        }
    }
}
