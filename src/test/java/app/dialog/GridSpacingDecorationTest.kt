/*
 * Lays out six items, each 10 px tall, in a 300 by 1000 RecyclerView and asks
 * GridSpacingDecoration(10, 8) for each child's offsets. offsets() runs first with a 3-column grid
 * and then with a single-column list.
 */
package app.dialog

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GridSpacingDecorationTest {

    private fun offsets(layoutManager: RecyclerView.LayoutManager): List<Rect> {
        val recycler = RecyclerView(RuntimeEnvironment.getApplication())
        recycler.layoutManager = layoutManager
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { minimumHeight = 10 }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 6
        }
        recycler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 300, 1000)
        // Offsets are read for each laid-out child with a fresh State.
        val decoration = GridSpacingDecoration(10, 8)
        return (0 until recycler.childCount).map { index ->
            Rect().also { decoration.getItemOffsets(it, recycler.getChildAt(index), recycler, RecyclerView.State()) }
        }
    }

    @Test
    fun gridTrimsOuterEdgesAndLinearSpacesAllButFirst() {
        val grid = offsets(GridLayoutManager(RuntimeEnvironment.getApplication(), 3))
        // In the grid, each horizontal gap of 10 is split 5 and 5 between neighbours, outer edges
        // get 0, and rows after the first get 8 on top; the middle item of row two is (5, 8, 5,
        // 0).
        assertEquals(listOf(Rect(0, 0, 5, 0), Rect(5, 0, 5, 0), Rect(5, 0, 0, 0),
            Rect(0, 8, 5, 0), Rect(5, 8, 5, 0), Rect(5, 8, 0, 0)), grid)

        val linear = offsets(LinearLayoutManager(RuntimeEnvironment.getApplication()))
        // A list keeps 5 on both sides and adds 8 on top of every item but the first.
        assertEquals(Rect(5, 0, 5, 0), linear[0])
        assertEquals(Rect(5, 8, 5, 0), linear[1])
    }
}
