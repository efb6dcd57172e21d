// AbstractPlatformRandom is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.random

import java.util.Random
import kotlin.random.AbstractPlatformRandom

class ThreadLocalRandomSource: AbstractPlatformRandom() {

    /**
     * Each access looks up the calling thread's ThreadLocalRandom instead of caching one, so every
     * draw uses the generator bound to the thread that makes it.
     */
    override val impl: Random
        get() = java.util.concurrent.ThreadLocalRandom.current()

    /**
     * These overrides call the bounded ThreadLocalRandom methods directly, so the platform range
     * checks and exceptions apply to each call.
     */
    override fun nextDouble(until: Double) = java.util.concurrent.ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int) = java.util.concurrent.ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long) = java.util.concurrent.ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long) = java.util.concurrent.ThreadLocalRandom.current().nextLong(from, until)
}
