package app.popup

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog

/** A menu resource's items as a list dialog; a pick hands the item to onItemClick. */
class MenuPopup(context: Context, menuRes: Int, private val onItemClick: (MenuItem) -> Unit) {
    private val menu = PopupMenu(context, View(context)).apply { inflate(menuRes) }.menu

    fun show(context: Context) {
        val items = (0 until menu.size()).map { menu.getItem(it) }
        AlertDialog.Builder(context)
            .setItems(items.map { it.title }.toTypedArray()) { _, which -> onItemClick(items[which]) }
            .show()
    }
}
