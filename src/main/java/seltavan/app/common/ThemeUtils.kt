package seltavan.app.common

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import seltavan.app.model.PreferencesController

fun ImageView.addImageState(stateResId: Int) {
    val states = IntArray(1)
    states[0] = stateResId
    // Passing true merges this state with the drawable's current state.
    setImageState(states, true)
}

fun Context.getThemeAttribute(resourceId: Int) : Int {
    val typedValue = TypedValue()
    val theme = this.theme
    // If the attribute does not resolve, data keeps TypedValue's default of 0.
    theme.resolveAttribute(resourceId, typedValue, true)
    return typedValue.data
}

/**
 * Removes every occurrence of stateResId from the current state. The remaining states then replace
 * the old ones without merging.
 */
fun ImageView.removeImageState(stateResId: Int) {
    val states = drawableState
    val newStates = states.toMutableList()
    val it = newStates.iterator()
    while(it.hasNext()){
        if(it.next() == stateResId)
            it.remove()
    }
    val ns = IntArray(newStates.count())
    val nsIterator = newStates.iterator()
    var i = 0
    while (nsIterator.hasNext())
        ns[i++] = nsIterator.next()

    setImageState(ns, false)
}

fun setDarkMode(mode: Int){
    var mvalue = -1
    // Any mode other than always-on or always-off leaves -1.
    when(mode) {
        PreferencesController.DARKTHEME_MODE_ALWAYS_ON -> mvalue = 2
        PreferencesController.DARKTHEME_MODE_ALWAYS_OFF -> mvalue = 1
    }
    // Active delegates are re-applied when the mode changes
    AppCompatDelegate.setDefaultNightMode(mvalue)
}
