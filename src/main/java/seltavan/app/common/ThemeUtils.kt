/*
 * Small helpers for image drawable states, theme attribute lookup and the app-wide night mode.
 */
package seltavan.app.common

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import seltavan.app.model.PreferencesController

/**
 * Passing merge=true adds the single state on top of the view's own drawable states.
 */
fun ImageView.addImageState(stateResId: Int) {
    val states = IntArray(1)
    states[0] = stateResId
    setImageState(states, true)
}

fun Context.getThemeAttribute(resourceId: Int) : Int {
    val typedValue = TypedValue()
    val theme = this.theme
    theme.resolveAttribute(resourceId, typedValue, true)
    // Returns the raw data of the resolved value, with references followed. An attribute that is
    // missing from the theme leaves this at 0.
    return typedValue.data
}

/**
 * Drops every occurrence of stateResId from the current drawable state. The remaining states are
 * then set with merge=false, so they become the full image state.
 */
fun ImageView.removeImageState(stateResId: Int) {
    val states = drawableState
    val newStates = states.toMutableList()
    val it = newStates.iterator()
    while(it.hasNext()){
        if(it.next() == stateResId)
            it.remove()
    }
    val remainingStates = IntArray(newStates.count())
    val remainingIterator = newStates.iterator()
    var i = 0
    while (remainingIterator.hasNext())
        remainingStates[i++] = remainingIterator.next()

    setImageState(remainingStates, false)
}

fun setDarkMode(mode: Int){
    var nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    // Any mode other than always-on or always-off leaves MODE_NIGHT_FOLLOW_SYSTEM.
    when(mode) {
        PreferencesController.DARKTHEME_MODE_ALWAYS_ON -> nightMode = AppCompatDelegate.MODE_NIGHT_YES
        PreferencesController.DARKTHEME_MODE_ALWAYS_OFF -> nightMode = AppCompatDelegate.MODE_NIGHT_NO
    }
    // Active delegates are re-applied when the mode changes
    AppCompatDelegate.setDefaultNightMode(nightMode)
}
