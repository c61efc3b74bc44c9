/*
 * Checks the mailbox screen and SendMailDialog against the server object of the SignedIn rule.
 * MailBoxActivity lists received mail newest first and posts a MessageReadEvent on opening. Each
 * row's popup menu deletes a mail or blocks its sender after a confirmation, and the empty text
 * shows once nothing is left. SendMailDialog ignores empty text and only toasts below ten points.
 * Otherwise it asks for confirmation, sends, charges ten points and posts the new balance.
 */
package kr.pelvara.common.message

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.SignedIn
import app.chat.presenter.R
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.collect
import app.friend.SendMailDialog
import app.idleUntil
import app.laidOut
import app.show
import event.FriendAddedEvent
import event.MessageReadEvent
import kr.pelvara.common.ranchatuser.RanchatUserDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MailTest {
    @get:Rule
    val standIn = SignedIn(25)
    private val server = standIn.server

    /**
     * Assumes the newest dialog is an AlertDialog. Each delete, block and send is confirmed this
     * way.
     */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun mailBoxListsDeletesBlocksAndOpensMail() {
        val ann = server.addUser("ann", 0)
        val bob = server.addUser("bob", 0)
        server.sendMailTo(ann, standIn.me, "hello from ann")
        server.sendMailTo(bob, standIn.me, "hello from bob")
        val read = collect(MessageReadEvent::class.java)
        val activity = Robolectric.buildActivity(MailBoxActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        idleUntil { list.adapter?.itemCount == 2 }
        // Opening the box posts exactly one MessageReadEvent, not one per listed mail.
        assertEquals(1, read.size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textVwEmpty).visibility)
        // bob's mail was sent last and sits at position 0, which shows the list is newest first.
        val newest = laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("bob", newest.findViewById<TextView>(R.id.txtVwNickname).text.toString())
        assertEquals("hello from bob", newest.findViewById<TextView>(R.id.txtVwContent).text.toString())

        newest.findViewById<View>(R.id.imgVwMenu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener directly with the delete item, the same call a tap on
        // that item makes.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.mnItmDeleteMessage))
        confirmLatestDialog()
        idleUntil { list.adapter?.itemCount == 1 }
        assertEquals(listOf("hello from ann"), server.mails.map { it.content })

        // Clicking a row opens SendMailDialog addressed to that mail's sender.
        laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SendMailDialog") != null }
        assertEquals(ann.id, (activity.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog).userId)

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgVwMenu).performClick()
        val blockPopup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(blockPopup).onMenuItemClickListener.onMenuItemClick(blockPopup.menu.findItem(R.id.mnItmBlockUser))
        confirmLatestDialog()
        idleUntil { list.adapter?.itemCount == 0 }
        // Blocking removes ann's remaining mail from the list and records ann under the signed-in
        // user's blocks.
        assertEquals(setOf(ann.id), server.blocks[standIn.me.id])
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textVwEmpty).visibility)

        activity.findViewById<View>(R.id.floatingActionButton).performClick()
        assertEquals(BulkMessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun sendMailIgnoresEmptyTextChargesTenPointsAndPostsBalance() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val friend = server.addUser("friend", 0)
        val events = collect(FriendAddedEvent::class.java)
        val dialog = SendMailDialog().apply { userId = friend.id; user = standInUser(25) }
        show(activity, dialog)
        val view = dialog.requireView()
        assertEquals("25", view.findViewById<TextView>(ViewIds.text_view_point).text.toString())
        val own = ShadowDialog.getLatestDialog()
        // With no text, send opens no confirmation and does not close the dialog, so the latest
        // dialog is still the mail dialog itself.
        view.findViewById<Button>(ViewIds.button_send).performClick()
        assertSame(own, ShadowDialog.getLatestDialog())

        view.findViewById<EditText>(ViewIds.edit_text_content).setText("hi there")
        view.findViewById<Button>(ViewIds.button_send).performClick()
        // Only after the confirmation does the mail go out and the dialog dismiss. The account
        // balance then drops ten, from 25 to 15, and that 15 is posted in a FriendAddedEvent.
        confirmLatestDialog()
        idleUntil { !dialog.isAdded }
        assertEquals(listOf("hi there"), server.mails.filter { it.toId == friend.id }.map { it.content })
        assertEquals(15, standIn.me.point)
        assertEquals(listOf(FriendAddedEvent(15)), events)
        assertEquals(activity.getString(StringIds.mail_sent), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sendMailUnderTenPointsOnlyToasts() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Nine points is below the ten a mail costs, so send only toasts not_enough_points, keeps
        // the dialog open and sends no mail.
        val dialog = SendMailDialog().apply { userId = standIn.me.id; user = standInUser(9) }
        show(activity, dialog)
        dialog.requireView().findViewById<EditText>(ViewIds.edit_text_content).setText("hi")
        dialog.requireView().findViewById<Button>(ViewIds.button_send).performClick()
        assertEquals(activity.getString(StringIds.not_enough_points), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)
        assertTrue(server.mails.isEmpty())
    }

    /**
     * Builds the user record the dialog reads its point display from. Only the point value differs
     * between tests.
     */
    private fun standInUser(point: Int) = RanchatUserDto(standIn.me.id, "me", point, false, 0)
}
