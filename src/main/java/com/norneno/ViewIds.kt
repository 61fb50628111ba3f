package com.norneno

import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Ids the base views read from their layout attributes (res/values/attrs.xml).
 */
object ViewIds {
    /**
     * These arrays go to obtainStyledAttributes; each attribute's index in the TypedArray follows
     * the order documented below.
     */
    object Styleable {
        /** Index 0: hintRes, a string resource used as the hint. */
        val BaseEditText: IntArray = R.styleable.BaseEditText

        /** Index 0: textMode (0 primary, 1 none); index 1: textRes, a string resource. */
        val BaseTextView: IntArray = R.styleable.BaseTextView

        /** Index 0: imageColor, a colour resource for the image tint. */
        val BaseImageView: IntArray = R.styleable.BaseImageView
    }
}
