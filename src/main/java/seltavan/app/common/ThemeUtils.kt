package seltavan.app.common

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import d.n_2
import d.x_2
import seltavan.app.model.PreferencesController
import java.lang.ref.WeakReference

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
    // Only modes -1..3 are accepted; active delegates are re-applied when the mode changes
    if(mvalue <=3 && mvalue >= -1 && n_2.b != mvalue){
        n_2.b = mvalue
        val lock = n_2.e
        // The lock is held while iterating, so the delegate collection is not changed mid-loop.
        synchronized(lock) {
            val delegates = n_2.c_3
            val iterator: Iterator<*> = delegates.iterator()
            while (iterator.hasNext()) {
                val localDelegate = iterator.next() as WeakReference<*>
                val delegate = localDelegate.get() as n_2?
                if (delegate != null) {
                    (delegate as x_2).i(true)
                }
            }
        }
    }
}
