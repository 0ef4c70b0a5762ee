/*
 * Wraps a ReentrantLock; every acquire needs a release from the same thread.
 */
package algorithm

import java.util.concurrent.locks.ReentrantLock

class SimpleLock {
    private val lock = ReentrantLock()

    fun acquire() {
        lock.lock()
    }

    fun release() {
        lock.unlock()
    }
}
