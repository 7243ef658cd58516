/*
 * Runs a dialog button action chosen by the kind given at construction and ignores which button
 * was pressed. Kinds 0 and 1 mark the editor's input dialog as closed and hide the keyboard from
 * the EditText's window. Any other kind launches a view intent for a profile URI, then sets the
 * editor's followed flag and writes the same value under followedKey through the supplied
 * preferences editor.
 */
package app.editor.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.alrelin.red.EditorActivity

/**
 * Kinds 0 and 1 treat data as an EditText and hide its keyboard; any other kind treats it as
 * a SharedPreferences.Editor.
 */
class DialogActionListener2(private val editor: EditorActivity, private val data: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val editText = data as EditText
                // Clearing this flag tells the editor that no input dialog is open any more; the
                // listener itself never dismisses the dialog.
                editor.inputDialogOpen = false
                val inputManager = editor.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
            }
            1 -> {
                val editText = data as EditText
                editor.inputDialogOpen = false
                val inputManager = editor.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
            }
            else -> {
                val prefsEditor = data as SharedPreferences.Editor
                val uri = Uri.parse("https://instagram.com/_u/exampleapp")
                val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is not installed, which the catch below
                // handles.
                instagramIntent.setPackage("com.instagram.android")
                try {
                    editor.startActivity(instagramIntent)
                } catch (e: ActivityNotFoundException) {
                    // The fallback intent names no package, so the system may resolve it to any
                    // handler for the web address.
                    editor.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/exampleapp")))
                }
                // The followed flag is set and saved once one of the two activities was started.
                // apply() writes it asynchronously.
                editor.followed = true
                prefsEditor.putBoolean(editor.followedKey, true)
                prefsEditor.apply()
            }
        }
    }
}
