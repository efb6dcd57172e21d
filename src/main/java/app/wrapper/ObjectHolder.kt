/*
 * ObjectHolder adapts one stored target object and an integer type code to many unrelated callback
 * and factory interfaces: menu hover and presenter callbacks, Glide loader, decoder and encoder
 * factories, a ViewModel factory, and an event queue kept in SharedPreferences. The constructors
 * choose the target, and the type code picks the branch in buildLoader, onMenuItemSelected and
 * onMenuModeChange. Every method casts target to the class it expects without checking. A caller
 * must only use the methods that match how the holder was built, or the cast throws
 * ClassCastException.
 */
package app.wrapper

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.inputmethod.InputContentInfo
import actionbar.ToolbarBarController
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.appcompat.view.menu.h_2
import androidx.appcompat.view.menu.i_2
import androidx.appcompat.view.menu.m_2
import androidx.appcompat.view.menu.x_2
import androidx.appcompat.widget.ActionMenuPresenter
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.appcompat.widget.W0_2
import androidx.appcompat.widget.p0_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.b0_2
import androidx.profileinstaller.ProfileInstallReceiver
import com.bumptech.glide.load.engine.k_2
import com.bumptech.glide.load.engine.o_2
import com.bumptech.glide.load.engine.s_2
import common.LoaderProvider
import common.ObjectStore
import compat.ContentPayload
import compat.ContentPayloadBuilder
import compat.ContentViews
import decoder.DecoderFactory
import decoder.DecoderRegistry
import decoder.DecoderSource
import decoder.IndexedDecoder
import decoder.ResourceDecoder
import decoder.SizedCache
import encoder.EncodeOptions
import encoder.FileEncoder
import executor.TaskExecutor
import seltavan.app.mainui.tasks_tab.MenuClickHandler
import seltavan.app.messages.personal_messages.ActivityPersonalMessageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import json.JsonArrayBuilder
import logging.Logger
import ly.count.android.sdk.D_2
import ly.count.android.sdk.j_2
import store.ContextStore
import util.ValuePair
import viewmodel.ModelExtras
import viewmodel.ModelInitializer

class ObjectHolder(val target: Any?, val type: Int) :
    b0_2,
    MenuItemHoverListener, x_2, m_2, androidx.profileinstaller.e_2, LoaderProvider, DecoderFactory, FileEncoder  {

    private companion object {
        /**
         * Used only by the type-only constructor. For example, ObjectHolder(27) holds a
         * DecoderSource for createResourceDecoder, while any code other than 27 or 28 gets an
         * empty StringBuilder for appendChar and takeBuilderText.
         */
        private fun createDefaultTarget(type: Int) = when (type)
        {
            27 -> DecoderSource(7)
            28 -> SizedCache(500L)
            else -> StringBuilder(1024)
        }

        /**
         * On API 25 and above the target is a ContentInfoApi25, otherwise an ObjectStore;
         * commitContent later reads this target as a ContentInfoSource.
         */
        private fun createDescriptionTarget(inputUri: Uri, description: ClipDescription, linkUri: Uri?) =
            if (Build.VERSION.SDK_INT >= 25)
            ContentInfoApi25(inputUri, description, linkUri)
            else ObjectStore(inputUri, description, linkUri)

    }

    constructor(type: Int) : this(createDefaultTarget(type), type)

    constructor(context: Context) : this(ContextStore(context, 0), 19)

    constructor(array: Array<ModelInitializer>) : this(array, 3 )

    /**
     * Only the iterator is kept, so nextFirstElement consumes the list once, front to back, with
     * no way to rewind.
     */
    constructor(list: List<*>) : this(list.iterator(), 2)

    constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) : this(
        createDescriptionTarget(
            uri,
            description,
            linkUri
        ), 0
    )

    private fun ignoreMenu(menu: MenuBuilder) {}

    // StringBuilder type
    fun appendChar(c: Char) {
        val builder = target as StringBuilder
        builder.append(c)
    }

    /**
     * Clearing the length after reading makes each call return only the characters appended since
     * the last call. For example, appending 'a' and 'b' returns "ab", and an immediate second call
     * returns "". The builder keeps its capacity.
     */
    fun takeBuilderText(): String {
        val builder = target as StringBuilder
        val ret = builder.toString()
        builder.setLength(0)
        return ret
    }

    /**
     * Only type 14 expects a ValuePair target; every other type falls through to the W0_2 branch,
     * whose seven fields are cast in order into the s_2 arguments.
     */
    override fun buildLoader(): Any = when (type) {

        14 -> {
            val loaderFactory = target as ValuePair
            k_2(
                loaderFactory.first as com.bumptech.glide.load.engine.n_2,
                loaderFactory.second as ObjectStore
            )
        }
        else -> {
            val bundle = target as W0_2
            s_2(
                bundle.a as TaskExecutor,
                bundle.b as TaskExecutor,
                bundle.c as TaskExecutor,
                bundle.d as TaskExecutor,
                bundle.e as o_2,
                bundle.f as o_2,
                bundle.g as ObjectStore
            )
        }
    }

    /**
     * Whatever the code, it is set as the receiver's result code.
     */
    override fun b(resultCode: Int, resultData: Serializable?) {
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            val throwable = resultData as Throwable?
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * The registry argument is ignored; every decoder made here reads the same DecoderSource
     * target at index 1.
     */
    override fun createResourceDecoder(registry: DecoderRegistry?): ResourceDecoder =
    IndexedDecoder(target as DecoderSource, 1)

    /**
     * Copies the stream into the file through a 65536-byte buffer taken from the target with d.
     * Every exit path passes the buffer back through h. An IOException yields false after closing
     * the file; any other Throwable is rethrown after the same cleanup.
     */
    override fun writeStreamToFile(any: Any?, file: File?, options: EncodeOptions?): Boolean {
        var fos: FileOutputStream? = null
        val stream = any as InputStream
        val pool = target as com.bumptech.glide.load.engine.bitmap_recycle.g_2
        val byteArray = pool.d(65536, ByteArray::class.java) as ByteArray
        try {
            fos = FileOutputStream(file)
            while (true) {
                // Only the bytes actually read are written, so a short last chunk never writes
                // stale buffer contents. A 70000-byte stream is written as 65536 bytes and then
                // 4464, after which read returns -1.
                val read = stream.read(byteArray)
                if (read == -1) {
                    break
                }
                fos.write(byteArray, 0, read)
            }
            fos.close()
        } catch (e: IOException) {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e2: IOException) {}
            }
            pool.h(byteArray)
            return false
        } catch (th: Throwable) {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e3: IOException) {
                }
            }
            pool.h(byteArray)
            throw th
        }
        if (fos != null) {
            try {
                fos.close()
            } catch (e4: IOException) {
            }
        }
        pool.h(byteArray)
        return true
    }

    /**
     * Cancels only the callbacks posted with this menu as their token, which is the token c uses,
     * so callbacks queued for other menus survive.
     */
    override fun l(menu: MenuBuilder, impl: MenuItemImpl) {
        val oh = (target as i_2).h
        oh.removeCallbacksAndMessages(menu)
    }

    /**
     * On hover, drops every pending callback on the handler (null token matches all). It then
     * finds the hovered menu among the h_2 entries in j and schedules a g_2 runnable 200 ms ahead.
     */
    override fun c(menu: MenuBuilder, impl: MenuItemImpl) {
        val oh = target as i_2
        val handler = oh.h

        handler.removeCallbacksAndMessages(null)
        val targetMenu = oh.j
        var index = -1

        var i = 0
        val n = targetMenu.size
        while (true) {
            if (i >= n) {
                i = -1
                break
            }

            // Matching is by reference on each entry's b field, so a distinct but equal menu is
            // not found and the method returns without posting anything.
            if (menu === (targetMenu[i] as h_2).b) {
                index = i
                break
            }

            i++
        }

        if (index == -1) {
            return
        }

        // With three entries and the menu at index 1, the runnable receives entry 2; at index 2
        // there is no next entry, so it receives null.
        val nextIndex = index + 1
        val menuToCheck = if (nextIndex < targetMenu.size)
            targetMenu[nextIndex] as h_2
        else null

        // Run the hover action for the following menu after a 200 ms delay
        val runnable: Runnable =
            androidx.appcompat.view.menu.g_2(this, menuToCheck, impl, menu)
        val uptimeMillis = SystemClock.uptimeMillis() + 200L
        // Posting with the menu as token lets l cancel this runnable if the pointer leaves before
        // the delay ends.
        oh.h.postAtTime(runnable, menu, uptimeMillis)
    }

    /**
     * Returns false for the presenter's own menu e. For any other submenu it records the item id
     * in A before asking the callback g, and returns false when g is null.
     */
    override fun m(subMenu: MenuBuilder): Boolean {
        val oh = target as ActionMenuPresenter
        if (subMenu === oh.e) return false
        oh.A = (subMenu as SubMenuBuilder).item.itemId
        val cb = oh.g
        return if (cb != null) cb.m(subMenu) else false
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // A closing submenu also closes its root menu before the callback g, if any, is told.
        if (menu is SubMenuBuilder) {
            menu.rootMenu.close(false)
        }

        val oh = target as ActionMenuPresenter
        oh.g?.onCloseMenu(menu, allMenusAreClosing)
    }

    /**
     * Only type 11 can report an item as handled, and only when the stored listener is present;
     * every other type returns false.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val handled: Boolean
        when (type) {
            11 -> {
                val listener = (target as ObjectStore).menuListener as p0_2?
                handled = if (listener != null)
                    ActivityPersonalMessageView.handleMenuItem(
                        (listener as MenuClickHandler).host as ActivityPersonalMessageView,
                        item
                    )
                else false
            }
            else -> handled = false
        }

        return handled
    }


    /**
     * Type 11 ignores mode changes. Other types need a ToolbarBarController target and return
     * early when it has no window callback. If the overflow menu is showing, the panel is closed;
     * otherwise it is opened only when onPreparePanel agrees.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
        when (type) {
            11 -> {

            }
            else -> {
                val window = target as ToolbarBarController
                val callback = window.windowCallback ?: return
                if (window.decor.a.isOverflowMenuShowing()) {
                    callback.onPanelClosed(108, menu)
                } else if (callback.onPreparePanel(
                        0,
                        null,
                        menu
                    )) {
                    callback.onMenuOpened(108, menu)
                }
        }}
    }

   /**
    * Snapshots the stored events outside the lock and builds a JSON array from each event's b().
    * Under the lock it removes exactly those snapshot events from the current list, so events
    * queued in between stay stored. Returns the JSON text URL-encoded as UTF-8.
    */
   fun drainEventsEncoded(): String? {

       var encoded = JsonArrayBuilder()

        val events = target as ObjectStore
        val eventCopy = events.loadEvents()

        for (event in eventCopy) {
            encoded.put((event as j_2).b())
       }

       var post = encoded.toString()

       synchronized(events) {
            // Preferences are rewritten only when the snapshot had events and removeAll actually
            // changed the stored list.
            if (eventCopy.size > 0) {
                val eventsList = events.loadEvents()
                if (eventsList.removeAll(eventCopy)) {
                    (events.preferences as SharedPreferences).edit().putString(
                        "EVENTS",
                        ObjectStore.serializeEvents(eventsList)
                    ).apply()
                }
            }
        }

       try {
           post = URLEncoder.encode(post, "UTF-8")
       } catch (e: UnsupportedEncodingException) {
           // utf8 always supported
       }

       return post
    }

    /**
     * Always returns true; the removal runs while holding manager.a's monitor.
     */
    fun deleteEvent(eventToDelete: String): Boolean {
        val manager = target as ly.count.android.sdk.m_2
        synchronized(manager.a) {
            val dataManager = manager.a
            dataManager.d(eventToDelete)
            return true
        }
    }


    /**
     * Returns null both when the iterator is exhausted and when the next list is empty; either way
     * a call that finds a list consumes it.
     */
    fun nextFirstElement(): String? {

        val iterator = target as Iterator<List<String>>
        var result: String? = null
        if (iterator.hasNext()) {
            val firstElement: String? = iterator.next().takeIf {it.isNotEmpty()}?.get(0)
            result = firstElement
        }

        return result
    }

    /**
     * Only the extras-based j can create models; this entry point always throws.
     */
    override fun a(modelClass: Class<*>): ViewModel {

        throw UnsupportedOperationException(
            "Factory.create(String) is unsupported.  This Factory requires " +
                    "`CreationExtras` to be passed into `create` method."
        )
    }

    /**
     * The loop does not stop at the first match, so the last initializer for the class decides. If
     * that initializer's factory returns something other than a ViewModel, value is reset to null
     * and the method throws, even if an earlier match succeeded.
     */
    override fun j(modelClass: Class<*>, extras: ModelExtras): ViewModel {

        var value: ViewModel? = null
        for (initializer in target as Array<ModelInitializer>) {

            if (initializer.modelClass == modelClass)
            {
                val created = initializer.factory.invoke(extras)
                value = if (created is ViewModel) created else null
            }
        }

        if (value == null) {
            throw IllegalArgumentException("No initializer set for given class ".plus(modelClass.name))
        }

        return value
    }


    /**
     * Here inputContentInfo supplies the content, and this holder's target is the view that
     * receives it. It returns true only when ContentViews.receiveContent returns null.
     */
    fun commitContent(
        inputContentInfo: ObjectHolder,
        flags: Int,
        opts: Bundle?
    ): Boolean
    {

        var bundle = opts
        // On API 25 and above, with bit 1 of flags set, permission is requested first and any
        // exception makes the commit fail. Then opts is copied into a new Bundle, so the caller's
        // bundle is not modified, and the InputContentInfo is added under the androidx key.
        if (Build.VERSION.SDK_INT >= 25 && flags and 1 != 0) {
            try {
                (inputContentInfo.target as ContentInfoSource).requestPermission()
            } catch (e: Exception) {
                return false
            }
            val info = (inputContentInfo.target as ContentInfoSource).getInputContentInfo() as InputContentInfo?
            bundle = if (opts == null) Bundle() else Bundle(opts)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }


        val ic = inputContentInfo.target as ContentInfoSource
        val data = ClipData(ic.getDescription(), ClipData.Item(ic.getContentUri()))

        val cb = ContentPayloadBuilder(data, 2)
        cb.linkUri = ic.getLinkUri()
        cb.extras = bundle
        val payload = ContentPayload(cb)
        return ContentViews.receiveContent(target as androidx.appcompat.widget.x_2, payload) == null
    }




    fun recordEvent(eventKey: String, segmentation: Map<*, *>?) {
        val cb = target as ly.count.android.sdk.o_2
        // recordEventLocked locks the same cb.a monitor again; JVM monitors are reentrant, so this
        // nested lock does not deadlock.
        synchronized(cb.a) {

            recordEventLocked(
                      eventKey,
                      segmentation
            )
        }
    }

    /**
     * Throws IllegalStateException when cb.a.f() is false; otherwise it logs the key and passes it
     * to cb.g with false as the last argument.
     */
    fun recordEventLocked(eventKey: String, segmentation: Map<*, *>?) {


            val cb = target as ly.count.android.sdk.o_2

            synchronized(cb.a) {
                val dataManager = cb.a
                if (!dataManager.f()) {
                    throw IllegalStateException(
                        "Countly.sharedInstance().init must be called before recordEvent"
                    )
                }

                val logger = cb.c
                Logger.info("[Events] Calling recordEvent: [$eventKey]")
                cb.g(eventKey, segmentation, false)
            }

    }

    /**
     * Unlike recordEvent, a false cb.a.f() here only logs an error and returns without recording
     * or throwing.
     */
    fun recordView(viewName: String, segmentation: Map<*, *>?) {


        val cb = target as ly.count.android.sdk.x_2
        synchronized(cb.a) {


                val dataManager = cb.a
                if (dataManager.f()) {
                    Logger.info("[Views] Calling recordView [$viewName]")
                    cb.g(viewName, segmentation)
                    return
                }

                Logger.error(
                    "Countly.sharedInstance().init must be called before recordView",
                    null
                )

            }

        }

    fun addEventToQueue(
        key: String?,
        segmentation: HashMap<*, *>?,
        value: HashMap<*, *>?,
        sum: HashMap<*, *>?,
        duration: HashMap<*, *>?
    ) {
        // The three values from D_2.c() are read before taking the lock and copied into i, j and k
        // of the new event.
        val cys = D_2.c()
        val metrics = cys.a
        val cr = cys.b
        val appVer = cys.c
        val events = target as ObjectStore


        // events
        synchronized(events) {
            // Each queued event starts with f set to 1 and g and h set to 0.0.
            val event = j_2()
            event.a = key
            event.b = segmentation
            event.d = sum
            event.c = value
            event.e = duration
            event.i = metrics
            event.j = cr
            event.k = appVer
            event.f = 1

            event.g = 0.0
            event.h = 0.0

            val eventsList = events.loadEvents()
            // The stored queue is capped. With 99 events stored, one more is added and saved,
            // while at 100 or more new events are dropped without any error or log.
            if (eventsList.size < 100) {
                eventsList.add(event)
                (events.preferences as SharedPreferences).edit().putString("EVENTS",
                    ObjectStore.serializeEvents(eventsList)).apply()
            }
        }
    }
}
