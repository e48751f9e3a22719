/*
 * Shows and removes the game's GUI screens by id in JNIActivity's GUI container. Only the update
 * manager (86) exists in this program; any other id throws.
 */
package com.norvavex.bronline.game

import androidx.fragment.app.FragmentActivity
import com.norvavex.bronline.R
import com.norvavex.bronline.game.common.BaseISAMPGUIFragment
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import org.json.JSONObject

class GUIManager private constructor() {

    /**
     * The activity holding the GUI container; JNIActivity sets itself here when it is created.
     */
    var activity: FragmentActivity? = null

    fun showGUI(id: Int, json: JSONObject?) {
        val fragment: BaseISAMPGUIFragment<*> = when (id) {
            86 -> UpdateManagerFragment()
            else -> throw IllegalArgumentException("No GUI with id $id")
        }
        requireNotNull(activity).supportFragmentManager.beginTransaction()
            .replace(R.id.gui_container, fragment, id.toString())
            .commit()
        fragment.onPacketIncoming(json)
    }

    fun closeGUI(json: JSONObject?, id: Int) {
        val manager = activity?.supportFragmentManager ?: return
        manager.findFragmentByTag(id.toString())?.let {
            manager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * The GUI screen now in the container, if any.
     */
    fun shownGUI(): BaseISAMPGUIFragment<*>? =
        activity?.supportFragmentManager?.findFragmentById(R.id.gui_container) as? BaseISAMPGUIFragment<*>

    companion object {
        private val instance = GUIManager()

        @JvmStatic
        fun getInstance(): GUIManager = instance
    }
}
