package com.seltavan.notifications

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Wrapper class to cache a value and guarantee that it is available.
 * To be used to access a cached value from anywhere while guaranteeing access.
 */
class CachedValue<T: Any> {
    var value: T? = null
    private val mutex = Mutex()

    suspend fun initializeAndGet(initializer: suspend () -> T): T {

        // Every call reruns the initializer; the lock keeps concurrent calls from interleaving
        // their assignments.
        mutex.withLock {
            value = initializer()
            return value!!
        }
    }
}
