/*
 * Hands string requests to a suspend handler through an unbounded channel and lets each caller
 * suspend until its own result arrives. refresh wraps the input in a Request holding a
 * CompletableDeferred, sends it without suspending, and awaits. A background coroutine drains the
 * channel and runs the handler for each request in a separate child coroutine, so requests run
 * concurrently.
 */
package com.seltavan.apibase

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class TokenRefresherRequestsProcessor(
    private val newRequestHandler: suspend (String) -> String
) {

    private val requestsChannel = Channel<Request>(Channel.UNLIMITED)

    init {
        GlobalScope.launch {
            launch { processRequests() }
        }
    }

    // Queues the request and waits until the handler has produced its result.
    suspend fun refresh(url: String): String {
        val request = Request(url)
        requestsChannel.send(request)
        return request.job.await()
    }

    private suspend fun CoroutineScope.processRequests() {
        requestsChannel.consumeEach { request ->
            launch {
                // A handler failure reaches only the waiting caller; it does not cancel the
                // processing scope.
                try {
                    request.job.complete(newRequestHandler(request.url))
                } catch (ex: Throwable) {
                    request.job.completeExceptionally(ex)
                }
            }
        }
    }

    private class Request(val url: String) {
        val job = CompletableDeferred<String>()
    }

}
