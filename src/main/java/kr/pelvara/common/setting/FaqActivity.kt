/*
 * Shows a list of FAQs fetched from ApiClient, where each row expands to show its answer, plus a
 * button that opens FeedbackDialog. The fetch runs inside a block started with launchWithContext,
 * and the adapter is attached only when the response has a body. FaqAdapter keeps expanded rows as
 * positions in its own set, not in the views. FaqViewHolder reads and writes that set through the
 * row position assigned on each bind.
 */
package kr.pelvara.common.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.presenter.ActivityContext
import app.chat.presenter.R
import app.common.ApiClient
import app.common.DisplayUtils
import app.dialog.FeedbackDialog
import app.dialog.GridSpacingDecoration
import common.launchWithContext

class FaqActivity : ActivityContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = R.layout.fragment_faq
        setContentView(layout)

        setTitle(R.string.faq_title)

        findViewById<RecyclerView>(R.id.recycler_faq)
            .apply { layoutManager = LinearLayoutManager(this@FaqActivity) }
            .addItemDecoration(GridSpacingDecoration(0, DisplayUtils.dpToPx(1f).toInt()))

        // If the response body is null, no adapter is set and the list stays empty with no
        // message.
        launchWithContext(this) {
            ApiClient.apiService
                .fetchFaqs()
                .body()?.let {
                    FaqAdapter(it)
                        .let { adapter -> findViewById<RecyclerView>(R.id.recycler_faq).adapter = adapter }
                }
        }

        findViewById<TextView>(R.id.tv_ask_to_question).setOnClickListener(::onFeedbackClick)
    }

    /**
     * Shows the dialog through a fragment transaction under the tag "FeedbackDialog".
     */
    private fun onFeedbackClick(view: View) {
        FeedbackDialog()
            .let { supportFragmentManager.beginTransaction().add(it, "FeedbackDialog").commit() }
    }

    inner class FaqAdapter(private val faqs: List<FaqDto>) : RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {
        /**
         * Holds the adapter positions of expanded rows. It belongs to the adapter, so a row's
         * state survives its view being recycled for another position.
         */
        private val expandedRows = mutableSetOf<Int>()

        override fun getItemCount(): Int = faqs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder = FaqViewHolder(parent)

        /**
         * Content visibility and the arrow icon are set from holder.isExpanded, kept per row, on
         * every bind, so a reused view does not keep the look it had for its previous row.
         */
        override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
            val faq = faqs[position]
            // This must be assigned before isExpanded is read below, because isExpanded looks up
            // this position in expandedRows.
            holder.row = position

            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_faq_title).text = faq.title
                findViewById<TextView>(R.id.tv_faq_content).apply {
                    text = faq.content
                    visibility = if (holder.isExpanded) View.VISIBLE else View.GONE
                }
                findViewById<ImageView>(R.id.iv_faq_expand).apply {
                    setImageResource(if (holder.isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more)
                }
                // Tapping the title toggles the stored state and updates only this row's content
                // and arrow in place, with no notify call. The listener reads holder.row at click
                // time, so it follows the row the view currently shows.
                findViewById<RelativeLayout>(R.id.rl_faq_title).setOnClickListener {
                    holder.isExpanded = !holder.isExpanded
                    findViewById<TextView>(R.id.tv_faq_content).apply {
                        visibility = if (holder.isExpanded) View.VISIBLE else View.GONE
                    }
                    findViewById<ImageView>(R.id.iv_faq_expand).apply {
                        setImageResource(if (holder.isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more)
                    }
                }
            }
        }


        inner class FaqViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_faq_item, parent, false)
        ) {
            var row = 0

            /**
             * For example, with row 3 expanded the set is {3}; setting false removes 3 again.
             * Adding a row that is already in the set changes nothing.
             */
            var isExpanded: Boolean
                get() = row in expandedRows
                set(value) { if (value) expandedRows += row else expandedRows -= row }
        }
    }
}
