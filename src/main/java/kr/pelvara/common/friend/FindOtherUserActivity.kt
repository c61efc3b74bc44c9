/*
 * Lets the user search other users by nickname and act on a result. As the user types, whitespace
 * is stripped from the nickname field. The keyboard's editor action calls refresh and
 * setSearchDescription. refresh sends the query to the search API and installs a fresh
 * OtherUserAdapter, and setSearchDescription fetches and shows the search quota text. The adapter
 * splits the query into two-character pieces, paints matches red in each nickname, and on a row
 * tap offers mail sending or RoomUtils.addRoom for that user.
 */
package kr.pelvara.common.friend

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.presenter.ActivityContext
import app.chat.presenter.ColorIds
import app.chat.presenter.LayoutIds
import app.chat.presenter.MenuTitleIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import common.launchWithContext
import app.common.FormatUtils
import app.common.KeyboardUtils
import app.common.RoomUtils
import app.common.TextChangeBinder
import app.common.menu.MenuOptions
import app.resourceids.ActionMenuDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.hdodenhof.circleimageview.CircleImageView
import kr.pelvara.common.Gender
import kr.pelvara.common.message.BulkMessageActivity
import app.friend.SendMailDialog
import kr.pelvara.common.utils.getColorCompat

class FindOtherUserActivity: ActivityContext() {
    /**
     * refresh builds a new instance for each search instead of updating an existing one, so items
     * stay the result list it was given.
     */
    inner class OtherUserAdapter(dataList: List<OtherUserDto>): RecyclerView.Adapter<OtherUserAdapter.OtherUserViewHolder>() {
        private val items = dataList
        /**
         * Filled by setSearchQuery and read by highlightKeywords during binding, so setSearchQuery
         * has to run before the adapter is attached; when empty, nothing is highlighted.
         */
        private val keywords = ArrayList<String>()

        inner class OtherUserViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.itemOtherUser, parent, false)) {
        }

        /**
         * Sets the text as spannable so the cast yields a Spannable, then colors only the first
         * case-insensitive match of each keyword. For nickname "Abcab" with keywords "ab" and
         * "bc", "ab" marks 0..2 and "bc" marks 1..3, and the second "ab" stays plain.
         */
        private fun highlightKeywords(textView: TextView, fullText: String) {
            textView.setText(fullText, TextView.BufferType.SPANNABLE)
            val sb = textView.text as? Spannable
            if(sb != null) {
                for (word in keywords) {
                    val start = fullText.uppercase().indexOf(word.uppercase())
                    if(start < 0) continue
                    val end = start + word.length
                    sb.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // 검색어를 두 글자씩 겹치게 잘라 키워드로 저장
        fun setSearchQuery(searchQuery: String) {
            // Clears first so pieces of an earlier query never linger; a query shorter than two
            // characters leaves the list empty.
            keywords.clear()
            if(searchQuery.length < 2) return
            var w = 0
            // Runs length minus one times with w as the start index, so "abcd" gives "ab", "bc",
            // "cd"; repeats are kept, so "aaa" gives "aa" twice.
            repeat(searchQuery.length - 1) {
                keywords.add(searchQuery.substring(w, w + 2))
                ++w
            }
        }

        override fun getItemCount(): Int = items.size
        override fun onBindViewHolder(holder: OtherUserViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            val context = this@FindOtherUserActivity
            val countryName = FormatUtils.getCountryName(item.countryCode)
            view.findViewById<TextView>(ViewIds.countryText).text = countryName
            view.findViewById<TextView>(ViewIds.signedAtText).text = FormatUtils.formatRelativeTime(item.signedAt)
            val nicknameText = view.findViewById<TextView>(ViewIds.nicknameText)
            highlightKeywords(nicknameText, item.nickname)

            // Cancels any Glide load still aimed at this recycled avatar, so an earlier row's
            // image cannot land after the new request.
            Glide.with(context).clear(view.findViewById<CircleImageView>(ViewIds.avatarImage))

            // Any gender other than FEMALE gets the male border and background colors.
            val isFemale = Gender.FEMALE == item.gender
            val borderColor = getColorCompat(context, if (isFemale) ColorIds.femaleBorder else ColorIds.maleBorder)
            view.findViewById<CircleImageView>(ViewIds.avatarImage).setBorderColor(borderColor)

            // 배경색 설정
            val backgroundColor = getColorCompat(context, if (isFemale) ColorIds.femaleBackground else ColorIds.maleBackground)
            view.findViewById<CircleImageView>(ViewIds.avatarImage).setCircleBackgroundColor(backgroundColor)

            Glide.with(view.findViewById<CircleImageView>(ViewIds.avatarImage))
                .load(item.avatarLink)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view.findViewById<CircleImageView>(ViewIds.avatarImage))

            view.findViewById<CircleImageView>(ViewIds.avatarImage).setOnClickListener(null)

            view.setOnClickListener {
                // Each tap builds a new menu titled with the nickname; the callback acts only on
                // the send-mail and block ids and ignores any other item.
                ActionMenuDialog(context, MenuTitleIds.findUserMenuTitle, item.nickname, { menuItem ->
                    if(menuItem.id == ViewIds.menuSendMail) {
                        context.launchWithContext(context) {
                            // The fetched user info is handed to the dialog as its user, next to
                            // the row's id; a null body shows no dialog.
                            val response = ApiClient.apiService.getUserInfo()
                            val me = response.body()
                            if(me != null) {
                                val sendMailDialog = SendMailDialog()
                                sendMailDialog.userId = item.ranchatUserId
                                sendMailDialog.user = me
                                supportFragmentManager.beginTransaction().add(sendMailDialog, "SendMailDialog").commit()
                            }
                        }

                    } else if(menuItem.id == ViewIds.menuBlock) {
                        // The block item passes this row's user id to RoomUtils.addRoom.
                        RoomUtils.addRoom(context, item.ranchatUserId)
                    }
                }, options = MenuOptions()).show(context)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherUserViewHolder {
            return OtherUserViewHolder(parent)
        }
    }

    /**
     * Consumes every editor action whatever its actionId or event, and each one runs a new search
     * and re-fetches the quota description.
     */
    private fun onSearchEditorAction(activity: FindOtherUserActivity, textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        activity.refresh()
        activity.setSearchDescription()
        return true
    }

    private fun onBulkMessageClick(activity: FindOtherUserActivity, view: View) {
        activity.startActivity(Intent(activity, BulkMessageActivity::class.java))
    }

    /**
     * Searches asynchronously for the field's current text. On a non-null body it replaces the
     * list's adapter, discarding earlier results, and hides the keyboard; a null body leaves both
     * as they were.
     */
    private fun refresh() {
        val searchQuery = findViewById<EditText>(ViewIds.editTextNickname).text.toString()
        if(searchQuery.isBlank()) return

        launchWithContext(this) {
            val response = ApiClient.apiService.searchUsers(searchQuery)
            val data = response.body()
            if(data != null) {
                val list = findViewById<RecyclerView>(ViewIds.otherUserList)
                val adapter = OtherUserAdapter(data)
                adapter.setSearchQuery(searchQuery)
                list.adapter = adapter

                KeyboardUtils.hideKeyboard(findViewById<EditText>(ViewIds.editTextNickname))
            }
        }
    }

    /**
     * Makes the panel visible once a non-null body arrives. For premium data the quota text is
     * hidden; otherwise it is filled from the format string with hour, maxCount, remainCount,
     * searchPoint and currentPoint in that order.
     */
    private fun setSearchDescription() {
        launchWithContext(this) {
            val response = ApiClient.apiService.getSearchProperty()
            val data = response.body()
            if(data != null) {
                findViewById<LinearLayout>(ViewIds.searchPropertyLayout).visibility = View.VISIBLE

                if(data.premium) {
                    findViewById<AppCompatTextView>(ViewIds.searchPropertyText).visibility = View.GONE
                } else {
                    val text = getString(StringIds.searchPropertyFormat, data.hour, data.maxCount, data.remainCount, data.searchPoint, data.currentPoint)
                    findViewById<AppCompatTextView>(ViewIds.searchPropertyText).text = text
                }
            }
        }
    }

    /**
     * Sets the layout manager before any adapter exists, and the list stays empty until the first
     * search; the quota description is fetched once here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityFindOtherUser)
        setTitle(StringIds.searchUserTitle)
        val activity = this

        findViewById<RecyclerView>(ViewIds.otherUserList).layoutManager = LinearLayoutManager(this)
        KeyboardUtils.showKeyboard(findViewById<EditText>(ViewIds.editTextNickname))
        findViewById<EditText>(ViewIds.editTextNickname).setOnEditorActionListener { textView, actionId, event ->
            onSearchEditorAction(activity, textView, actionId, event)
        }
        findViewById<FloatingActionButton>(ViewIds.bulkMessageButton).setOnClickListener { onBulkMessageClick(activity, it) }

        // Removes every run of whitespace as the user types, so "ab c" becomes "abc". The
        // comparison stops setText from running again on text that is already filtered, and the
        // cursor is put at the end.
        TextChangeBinder.bind(findViewById<EditText>(ViewIds.editTextNickname)) { currentText ->
            val filteredText = currentText.replace("\\s+".toRegex(), "")
            if(currentText != filteredText) {
                findViewById<EditText>(ViewIds.editTextNickname).setText(filteredText)
                findViewById<EditText>(ViewIds.editTextNickname).setSelection(filteredText.length)
            }
        }
        setSearchDescription()
    }
}
