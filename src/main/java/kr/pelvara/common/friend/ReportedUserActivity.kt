/*
 * Lists users from the reported-users API and lets the user report one from a row menu. onCreate
 * prepares the list and calls refresh, which fetches the list and installs a new
 * ReportedUserAdapter. A report with a non-null reply calls refresh again, so the whole list is
 * rebuilt from the server.
 */
package kr.pelvara.common.friend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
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
import app.resourceids.ActionMenuDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import de.hdodenhof.circleimageview.CircleImageView
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColorCompat

class ReportedUserActivity: ActivityContext() {
    /**
     * Holds one fetched list; refresh replaces the whole adapter rather than updating this one.
     */
    inner class ReportedUserAdapter(dataList: List<OtherUserDto>): RecyclerView.Adapter<ReportedUserAdapter.ReportedUserViewHolder>() {
        private val items = dataList

        inner class ReportedUserViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.itemReportedUser, parent, false)) {
        }

        override fun getItemCount(): Int = items.size
        /**
         * Binds the nickname, country and a gender-colored avatar. The pending Glide load is
         * cleared first so a recycled row never shows an earlier user's image, and the avatar's
         * click listener is removed.
         */
        override fun onBindViewHolder(holder: ReportedUserViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            val context = this@ReportedUserActivity

            view.findViewById<TextView>(ViewIds.nicknameText).text = item.nickname
            val countryName = FormatUtils.getCountryName(item.countryCode)
            view.findViewById<TextView>(ViewIds.countryText).text = countryName

            Glide.with(context).clear(view.findViewById<CircleImageView>(ViewIds.avatarImage))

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

            // A row tap opens a menu titled with the nickname. Only the report item does anything:
            // it sends reportUser for this row's id and, when the body is non-null, reloads the
            // list through the activity's refresh.
            view.setOnClickListener {
                ActionMenuDialog(context, MenuTitleIds.reportedUserMenuTitle, item.nickname, { menuItem ->
                    if(menuItem.id == ViewIds.menuReport) {
                        context.launchWithContext(context) {
                            val response = ApiClient.apiService.reportUser(item.ranchatUserId)
                            val data = response.body()
                            if (data != null) {
                                context.refresh()
                            }
                        }
                    }
                }).show(context)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportedUserViewHolder {
            return ReportedUserViewHolder(parent)
        }
    }

    /**
     * Fetches the reported users and sets a fresh adapter; a null body keeps the current list. The
     * layout manager must already be set, as onCreate does before calling this.
     */
    private fun refresh() {
        launchWithContext(this) {
            val response = ApiClient.apiService.getReportedUsers()
            val data = response.body()
            if(data != null) {
                val list = findViewById<RecyclerView>(ViewIds.reportedUserList)
                val adapter = ReportedUserAdapter(data)
                list.adapter = adapter
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityReportedUser)
        setTitle(StringIds.reportedUserTitle)

        findViewById<RecyclerView>(ViewIds.reportedUserList).layoutManager = LinearLayoutManager(this)
        refresh()
    }
}
