/*
 * Binds click listeners to the editor activity's views, as an extension function on
 * EditorActivity. Most views go through wire, which takes a listener factory and view-id-to-code
 * pairs and gives each view its own listener, so the integer passed to each listener's constructor
 * decides which action that view triggers. Views that share a code are attached in loops after the
 * wire calls: the font buttons, the glyph-font buttons, the reset icons keyed by their view tag,
 * and the inverse options numbered by their position in the list. Every lookup uses findViewById
 * with !!, so attachListeners needs the activity's layout already set; an id missing from it
 * throws a NullPointerException.
 */
package com.alrelin.red

import android.view.View
import app.editor.listeners.ButtonSelectListener
import app.editor.listeners.EditorClickListener
import app.editor.listeners.EditorToolClickListener
import app.editor.listeners.EditorToolbarClickListener
import app.editor.listeners.ToolClickListener
import app.editor.listeners.ToolSettingsListener
import app.editor.listeners.ToolbarClickListener
import app.editor.listeners.ToolbarClickListener2

/** Attaches every listener of app.editor.listeners to its view. */
internal fun EditorActivity.attachListeners() {
    // EditorClickListener: action codes 0..28, else = 29
    wire({ EditorClickListener(this, it) },
        R.id.ec_0 to 0, R.id.ec_1 to 1, R.id.ec_2 to 2, R.id.ec_3 to 3, R.id.ec_4 to 4, R.id.ec_5 to 5,
        R.id.ec_6 to 6, R.id.ec_7 to 7, R.id.ec_8 to 8, R.id.ec_9 to 9, R.id.ec_10 to 10, R.id.ec_11 to 11,
        R.id.ec_12 to 12, R.id.ec_13 to 13, R.id.ec_14 to 14, R.id.ec_15 to 15, R.id.b_fxCS1 to 16,
        R.id.b_fxCS4 to 17, R.id.b_fxCS6 to 18, R.id.ib_move to 19, R.id.ec_20 to 20, R.id.ec_21 to 21,
        R.id.ec_22 to 22, R.id.ec_23 to 23, R.id.ec_24 to 24, R.id.ib_color to 25, R.id.ec_26 to 26,
        R.id.ec_27 to 27, R.id.ec_else to 29
    )
    // EditorToolClickListener: action codes 0..19, else = 20
    wire({ EditorToolClickListener(this, it) },
        R.id.et_0 to 0, R.id.et_1 to 1, R.id.ib_shapes to 2, R.id.et_3 to 3, R.id.ib_shape_frame to 4,
        R.id.et_5 to 5, R.id.et_6 to 6, R.id.et_7 to 7, R.id.et_8 to 8, R.id.et_9 to 9, R.id.et_10 to 10,
        R.id.et_11 to 11, R.id.et_12 to 12, R.id.et_13 to 13, R.id.et_14 to 14, R.id.et_15 to 15, R.id.et_16 to 16,
        R.id.et_17 to 17, R.id.et_18 to 18, R.id.et_19 to 19, R.id.et_else to 20
    )
    // EditorToolbarClickListener: action codes 0..18, else = 19
    wire({ EditorToolbarClickListener(this, it) },
        R.id.etb_0 to 0, R.id.etb_1 to 1, R.id.etb_2 to 2, R.id.etb_3 to 3, R.id.etb_4 to 4, R.id.etb_5 to 5,
        R.id.etb_6 to 6, R.id.etb_7 to 7, R.id.etb_8 to 8, R.id.etb_9 to 9, R.id.etb_10 to 10, R.id.etb_11 to 11,
        R.id.etb_12 to 12, R.id.etb_13 to 13, R.id.etb_14 to 14, R.id.etb_15 to 15, R.id.etb_16 to 16,
        R.id.etb_17 to 17, R.id.etb_18 to 18, R.id.etb_else to 19
    )
    // ToolClickListener: action codes 0..17, else = 18
    wire({ ToolClickListener(this, it) },
        R.id.tc_0 to 0, R.id.tc_1 to 1, R.id.tc_2 to 2, R.id.tc_3 to 3, R.id.tc_4 to 4, R.id.tc_5 to 5,
        R.id.tc_6 to 6, R.id.tc_7 to 7, R.id.tc_8 to 8, R.id.tc_9 to 9, R.id.tc_10 to 10, R.id.tc_11 to 11,
        R.id.tc_12 to 12, R.id.tc_13 to 13, R.id.tc_14 to 14, R.id.tc_15 to 15, R.id.tc_16 to 16, R.id.tc_17 to 17,
        R.id.tc_else to 18
    )
    // ToolbarClickListener: action codes 0..28, else = 29
    wire({ ToolbarClickListener(this, it) },
        R.id.tb_1 to 1, R.id.tb_2 to 2, R.id.tb_3 to 3, R.id.ib_text to 4, R.id.tb_5 to 5, R.id.tb_6 to 6,
        R.id.tb_7 to 7, R.id.tb_8 to 8, R.id.tb_9 to 9, R.id.tb_10 to 10, R.id.tb_11 to 11, R.id.tb_12 to 12,
        R.id.ib_fx to 13, R.id.tb_14 to 14, R.id.tb_15 to 15, R.id.tb_16 to 16, R.id.b_fxCS2 to 17,
        R.id.b_fxCS5 to 18, R.id.b_fxCS7 to 19, R.id.tb_20 to 20, R.id.tb_21 to 21, R.id.tb_22 to 22,
        R.id.tb_23 to 23, R.id.tb_24 to 24, R.id.tb_25 to 25, R.id.tb_26 to 26, R.id.tb_27 to 27, R.id.tb_28 to 28,
        R.id.tb_else to 29
    )
    // ToolbarClickListener2: action codes 0..28, else = 29
    wire({ ToolbarClickListener2(this, it) },
        R.id.tb2_0 to 0, R.id.tb2_1 to 1, R.id.tb2_2 to 2, R.id.tb2_3 to 3, R.id.tb2_4 to 4, R.id.tb2_5 to 5,
        R.id.tb2_6 to 6, R.id.tb2_7 to 7, R.id.ib_bg to 8, R.id.tb2_9 to 9, R.id.tb2_10 to 10, R.id.tb2_11 to 11,
        R.id.tb2_12 to 12, R.id.tb2_13 to 13, R.id.tb2_14 to 14, R.id.tb2_15 to 15, R.id.tb2_16 to 16,
        R.id.b_fxCS3 to 17, R.id.ib_gest to 18, R.id.b_fxCS8 to 19, R.id.ib_glow to 20, R.id.tb2_21 to 21,
        R.id.tb2_22 to 22, R.id.tb2_23 to 23, R.id.tb2_24 to 24, R.id.tb2_25 to 25, R.id.tb2_26 to 26,
        R.id.tb2_27 to 27, R.id.tb2_28 to 28, R.id.tb2_else to 29
    )
    // Font buttons (EditorClickListener 28; tag "pro" or none) and custom glyph-font buttons (ToolbarClickListener 0)
    for (id in listOf(R.id.b_font1, R.id.b_font2, R.id.b_font3, R.id.b_font4, R.id.b_font5, R.id.b_font6))
        // Code 28 is absent from the EditorClickListener pairs above, so these six buttons are its
        // only users, and each gets a separate listener instance with the same code.
        findViewById<View>(id)!!.setOnClickListener(EditorClickListener(this, 28))
    // Code 0 is absent from the ToolbarClickListener pairs, which start at tb_1, so only these
    // three glyph-font buttons send it.
    for (id in listOf(R.id.b_glyphfont1, R.id.b_glyphfont2, R.id.b_glyphfont3))
        findViewById<View>(id)!!.setOnClickListener(ToolbarClickListener(this, 0))
    // Reset icons: the settings key is the view tag
    for (id in listOf(
        R.id.ib_i_brightness, R.id.ib_i_contrast, R.id.ib_i_rotate, R.id.ib_i_angle, R.id.ib_i_reverse,
        R.id.ib_i_stroke, R.id.ib_i_color1, R.id.ib_i_color2, R.id.ib_i_color3, R.id.ib_i_grid, R.id.ib_i_glowmode,
        R.id.ib_i_brush_blur, R.id.ib_i_brush_size, R.id.ib_i_mirror
    )) findViewById<View>(id)!!.let { it.setOnClickListener(ToolSettingsListener(this, it.tag as String)) }
    // Inverse options (ButtonSelectListener variant 0; the label text is the inverse mode)
    listOf(R.id.b_inverse1, R.id.b_inverse2, R.id.b_inverse3, R.id.b_inverse4)
        .forEachIndexed { i, id -> findViewById<View>(id)!!.setOnClickListener(ButtonSelectListener(this, i, 0)) }
}

/** Gives each view of [pairs] (view id to action code) the listener that [make] builds for its code. */
private fun EditorActivity.wire(make: (Int) -> View.OnClickListener, vararg pairs: Pair<Int, Int>) {
    // make runs once per pair, so no two views share a listener object even when their codes
    // match. setOnClickListener replaces any earlier listener, so if an id appeared twice, its
    // last pair would win.
    for ((id, code) in pairs) findViewById<View>(id)!!.setOnClickListener(make(code))
}
