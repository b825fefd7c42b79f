// Stand-in for metalabdesign's asyncawait (co.metalab.asyncawait, not served by any registry), on the Kotlin
// stdlib coroutines only: async { } starts a coroutine on the main thread with an AsyncController receiver;
// await { } runs its block on a background thread and resumes on the main thread with the value, or rethrows
// the block's exception at the await. A failure that escapes the coroutine is rethrown on the main thread.
package co.metalab.asyncawait

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "asyncawait").apply { isDaemon = true }
}

class AsyncController {

    suspend fun <V> await(block: () -> V): V = suspendCoroutine { continuation ->
        executor.execute {
            val result = runCatching(block)
            Handler(Looper.getMainLooper()).post { continuation.resumeWith(result) }
        }
    }
}

/** Lets `import co.metalab.asyncawait.await` resolve; calls go to the member [AsyncController.await]. */
suspend fun <V> AsyncController.await(block: () -> V): V = this.await(block)

fun Any.async(block: suspend AsyncController.() -> Unit): AsyncController = async(this, block)

@JvmName("asyncOn") // same JVM signature as the extension above otherwise
fun async(receiver: Any, block: suspend AsyncController.() -> Unit): AsyncController {
    val controller = AsyncController()
    val start = Runnable { block.startCoroutine(controller, Completion) }
    if (Looper.myLooper() == Looper.getMainLooper()) {
        start.run()
    } else {
        Handler(Looper.getMainLooper()).post(start)
    }
    return controller
}

private object Completion : Continuation<Unit> {
    override val context: CoroutineContext = EmptyCoroutineContext

    override fun resumeWith(result: Result<Unit>) {
        result.getOrThrow()
    }
}
