package ads.sdk

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs the SDK's work on the main thread. */
object MainThreadExecutor : Executor {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** Queues the block on the main thread. */
    fun post(block: () -> Unit) {
        handler.post(block)
    }

    /** Runs the block now when already on the main thread, else queues it there. */
    fun run(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else post(block)
    }

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
