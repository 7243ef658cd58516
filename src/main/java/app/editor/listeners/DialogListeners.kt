package app.editor.listeners

import android.content.DialogInterface
import com.alrelin.red.EditorActivity

/**
 * These aliases name the same two classes. What a listener does comes from its kind, never from
 * the alias used.
 */
typealias ConfirmListener = LayerDialogListener
typealias DialogCancelListener = LayerDialogListener
typealias DismissListener = DeclineListener
typealias DialogActionListener = DeclineListener

/**
 * The "yes" of the layer dialogs: kind 1 clears the drawing layer, 2 starts a new layer, 3 applies the
 * loaded pack to all.
 */
class LayerDialogListener(private val editor: EditorActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any kind other than 1 and 2 applies the pack, so kind 0 applies it too.
        when (kind) {
            1 -> editor.clearLayer()
            2 -> editor.newLayer()
            else -> editor.applyPack()
        }
    }
}

/**
 * The other dialog answers: kind 1 applies the loaded pack to all, 2 cancels the eraser, 3 clears the
 * layers; 0 and 4 only dismiss.
 */
class DeclineListener(private val editor: EditorActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Kinds 0 and 4, and any kind not listed, only dismiss the dialog.
        when (kind) {
            1 -> editor.applyPack()
            2 -> editor.cancelEraser()
            3 -> editor.clearLayers()
            else -> dialog.dismiss()
        }
    }
}
