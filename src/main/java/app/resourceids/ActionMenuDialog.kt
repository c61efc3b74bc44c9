package app.resourceids

import android.content.Context
import android.view.MenuInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import app.common.menu.MenuOptions

/**
 * A titled list of the actions in the menu resource menuId; picking one hands its item (the menu
 * item's id and title) to onSelect.
 */
class ActionMenuDialog(
    context: Context,
    menuId: Int,
    private val title: String,
    private val onSelect: (Item) -> Unit,
    @Suppress("unused") private val options: MenuOptions = MenuOptions(),
) {
    class Item(val id: Int, val title: CharSequence)

    private val items = MenuBuilder(context).also { MenuInflater(context).inflate(menuId, it) }
        .let { menu -> (0 until menu.size()).map { Item(menu.getItem(it).itemId, menu.getItem(it).title) } }

    fun show(context: Context): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setItems(items.map { it.title }.toTypedArray()) { _, which -> onSelect(items[which]) }
        .show()
}
