/*
 * Handles a button press on a text-input dialog by hiding the keyboard from the EditText's window
 * and, if the field holds any text, storing it on the editor and running a new EditorTask. Kind 0
 * stores the text as customText and any other kind as customLabel. Which button was pressed is not
 * read, so every button of the dialog behaves the same way.
 */
package app.editor.listeners

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.alrelin.red.EditorActivity

class InputDialogClickListener(
    private val editor: EditorActivity,
    private val input: EditText,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // Hide the keyboard and apply the entered text if it is not empty
            0 -> {
                val inputManager = editor.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(input.windowToken, 0)
                // An empty field leaves the previous value in place and starts no task, while
                // input made only of spaces still counts as text.
                if ("" != input.text.toString()) {
                    editor.customText = input.text.toString()
                    editor.EditorTask().execute()
                }
            }

            else -> {
                val inputManager = editor.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(input.windowToken, 0)
                // This is the same check as for kind 0, so an empty field leaves the previous
                // customLabel in place.
                if ("" != input.text.toString()) {
                    editor.customLabel = input.text.toString()
                    editor.EditorTask().execute()
                }
            }
        }
    }
}
