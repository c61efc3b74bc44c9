package kr.pelvara.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.AbsListView
import android.widget.ListView
import paging.Page

/**
 * A list that starts at its newest page and loads older pages as it is scrolled to its top: the
 * first loader gives the newest page, and the loader made from a page's oldest item the page
 * before it. Each loaded page goes to onLoaded, which puts it above the rows shown.
 */
class ReversedPageableListView<T>(context: Context, attrs: AttributeSet) : ListView(context, attrs) {
    private var nextLoader: ((T) -> () -> Page<T>)? = null
    private var onLoaded: (List<T>) -> Unit = {}
    private var oldest: T? = null
    private var hasNext = false

    fun setupPaging(firstLoader: () -> Page<T>, nextLoader: (T) -> () -> Page<T>, onLoaded: (List<T>) -> Unit) {
        this.nextLoader = nextLoader
        this.onLoaded = onLoaded
        setOnScrollListener(object : OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                if (first == 0 && total > 0) loadNext()
            }
        })
        load(firstLoader)
    }

    /** Loads the page before the oldest one shown, if there may be one. */
    fun loadNext() {
        val from = oldest ?: return
        if (hasNext) load(nextLoader!!(from))
    }

    private fun load(loader: () -> Page<T>) {
        val page = loader()
        hasNext = page.hasNext
        if (page.data.isEmpty()) return
        oldest = page.data.first()
        onLoaded(page.data)
    }
}
