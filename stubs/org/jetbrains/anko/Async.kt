// Stand-in for Anko's doAsync / uiThread (org.jetbrains.anko, Anko is not served): the task runs on
// a background executor; uiThread posts to the main thread, and only while the receiver is still
// there (an activity must not be finishing).
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()) { task ->
    Thread(task).apply { isDaemon = true }
}

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/**
 * Always posts, even from the main thread, where Anko calls f at once; Anko's uiThread also has no
 * finishing check, which it keeps for activityUiThread.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ref is Activity && ref.isFinishing) return false
    Handler(Looper.getMainLooper()).post {
        if (!(ref is Activity && ref.isFinishing)) f(ref)
    }
    return true
}
