/*
 * Shows the user's received messages in a swipe-to-refresh list and swaps in a new adapter each
 * time the API returns a list. Each row shows the relative time, nickname, content and a
 * gender-tinted avatar. Tapping a row fetches the current user's info and opens a send-mail
 * dialog. The row's menu offers delete or block behind a confirmation dialog: delete shows the
 * list the server returns, and block starts a full refresh. On creation the activity also posts a
 * read event on the bus and links the floating button to the bulk message screen.
 */
package kr.pelvara.common.message

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.chat.presenter.ActivityContext
import app.chat.presenter.R

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.hdodenhof.circleimageview.CircleImageView

import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColorCompat

import bus.RxBus

import event.MessageReadEvent

import app.friend.SendMailDialog

import app.common.ApiClient
import app.common.FormatUtils
import common.launchWithContext
import com.bumptech.glide.load.engine.DiskCacheStrategy

class MailBoxActivity : ActivityContext() {

    /**
     * Holds the current adapter, which is never updated in place; refresh and delete each build a
     * new one from a fresh server list.
     */
    private var adapter: MessageAdapter? = null

    /**
     * Runs the fetch inside launchWithContext. A null body leaves the list, the spinner and the
     * empty label exactly as they were.
     */
    private fun refresh() {
        launchWithContext(this) {
            val list = ApiClient.apiService.getMessages().body()
            if (list != null) {
                adapter = MessageAdapter(list).also { findViewById<RecyclerView>(R.id.list).adapter = it }
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                // The empty label is visible only for a zero-length list, for example GONE for
                // three messages and VISIBLE for none.
                findViewById<TextView>(R.id.textVwEmpty).visibility =
                    if (list.isNotEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Binds a fixed snapshot of messages; to show changes, the code creates a new adapter rather
     * than notifying this one.
     */
    inner class MessageAdapter(private val messages: List<MessageDto>) :
        RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

        inner class MessageViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder = MessageViewHolder(parent)

        /**
         * Holders are recycled, so every bind resets the text, the avatar load and all three click
         * listeners for the current message.
         */
        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val msg = messages[position]
            val itemView = holder.itemView
            val act = this@MailBoxActivity
            with(itemView) {
                findViewById<TextView>(R.id.txtVwTime).text = FormatUtils.formatRelativeTime(msg.createdAt)
                findViewById<TextView>(R.id.txtVwNickname).text = msg.nickname
                findViewById<TextView>(R.id.txtVwContent).text = msg.content
                findViewById<ImageView>(R.id.imgVwMenu).setOnClickListener { showItemMenu(itemView, act, msg, it) }
                val imgVwAvatar = findViewById<CircleImageView>(R.id.imgVwAvatar)
                // Cancel any pending load left over from a recycled row
                Glide.with(act).clear(imgVwAvatar)
                // FEMALE gets the pink border and background; any other gender value, null
                // included, falls through to the blue pair.
                imgVwAvatar.setBorderColor(getColorCompat(act,
                    if (Gender.FEMALE == msg.gender) R.color.lightPink
                    else R.color.lightBlue))
                imgVwAvatar.setCircleBackgroundColor(getColorCompat(act,
                    if (Gender.FEMALE == msg.gender) R.color.pink
                    else R.color.blue))
                val avatar = msg.avatarLink
                Glide.with(act).load(avatar).circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgVwAvatar)
                // In Android a null listener still marks the view clickable, so taps on the avatar
                // are consumed and do not reach the row listener set below.
                imgVwAvatar.setOnClickListener(null)
                itemView.setOnClickListener { openSendMail(act, msg, it) }
            }
        }

        private fun showItemMenu(itemView: View, act: MailBoxActivity, msg: MessageDto, view: View) {
            // Anchors the popup to the row's menu icon, not to the whole row.
            val popup = PopupMenu(itemView.context, itemView.findViewById<ImageView>(R.id.imgVwMenu))
            popup.inflate(R.menu.message_options)
            popup.setOnMenuItemClickListener { onMenuItemClick(act, msg, it) }
            popup.show()
        }

        /**
         * Both known items open a yes/no dialog whose negative button only dismisses it. The
         * result is true for every item, unknown ones included, so the click always counts as
         * handled.
         */
        private fun onMenuItemClick(act: MailBoxActivity, msg: MessageDto, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.mnItmDeleteMessage -> this@MailBoxActivity.let { act ->
                    AlertDialog.Builder(act)
                        .setMessage(R.string.question_delete_message)
                        .setPositiveButton(R.string.yes) { dialog, which -> deleteMessage(act, msg, dialog, which) }
                        .setNegativeButton(R.string.no, null)
                        .show()
                }
                R.id.mnItmBlockUser -> this@MailBoxActivity.let { act ->
                    AlertDialog.Builder(act)
                        .setMessage(R.string.question_block_user)
                        .setPositiveButton(R.string.block) { dialog, which -> blockUser(act, msg, dialog, which) }
                        .setNegativeButton(R.string.no, null)
                        .show()
                }
                else -> true
            }
            return true
        }

        /**
         * The delete call returns the remaining messages, and that list is shown directly with no
         * second fetch. Unlike refresh, this path does not touch the swipe spinner.
         */
        private fun deleteMessage(act: MailBoxActivity, msg: MessageDto, dialog: DialogInterface, which: Int) {
            act.launchWithContext(act) {
                val list = ApiClient.apiService.deleteMessage(msg.messageId).body()
                if (list != null) {
                    adapter = MessageAdapter(list).also { act.findViewById<RecyclerView>(R.id.list).adapter = it }
                    act.findViewById<TextView>(R.id.textVwEmpty).visibility =
                        if (list.isNotEmpty()) View.GONE else View.VISIBLE
                }
            }
        }

        /**
         * Any non-null body counts as success and triggers refresh, which reloads the list in its
         * own launch.
         */
        private fun blockUser(act: MailBoxActivity, msg: MessageDto, dialog: DialogInterface, which: Int) {
            act.launchWithContext(act) {
                val book = ApiClient.apiService.blockUser(msg.userId).body()
                if (book != null) {
                    refresh()
                }
            }
        }

        /**
         * The dialog needs both the current user's info and the sender's id, so it is added under
         * the "SendMailDialog" tag only after the info fetch returns non-null.
         */
        private fun openSendMail(act: MailBoxActivity, msg: MessageDto, view: View) {
            act.launchWithContext(act) {
                val user = ApiClient.apiService.getUserInfo().body()
                if (user != null) {
                    SendMailDialog().apply {
                        this.user = user
                        userId = msg.userId
                    }.also { dialog ->
                        act.supportFragmentManager.beginTransaction().add(dialog, "SendMailDialog").commit()
                    }
                }
            }
        }

        override fun getItemCount(): Int = messages.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_box)
        setTitle(R.string.message_box)

        // The layout manager must be set before refresh assigns an adapter, or the RecyclerView
        // cannot lay out rows.
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refresh() }
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeResources(R.color.colorPrimary)

        refresh()

        // Posted on every creation, recreation included, without waiting for the message list to
        // load.
        RxBus.getInstance().post(MessageReadEvent())

        findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener {
            startActivity(Intent(this, BulkMessageActivity::class.java))
        }
    }
}
