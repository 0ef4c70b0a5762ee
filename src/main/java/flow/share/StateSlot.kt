/*
 * Holds one atomic signal per collector: null when free, noneSentinel when taken but idle,
 * pendingSentinel when an update is waiting, or the suspended Continuation of a waiting collector.
 * The producer calls resumeAwaiter; the collector consumes the signal with takePending or await.
 */
package flow.share

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import shared.Slot
import shared.SlotDefaults

internal class StateSlot : Slot<StateHolder<*>>() {

    @Volatile
    private var _state: Any? = null

    /**
     * A slot can be claimed only while it is null; claiming it sets the idle sentinel.
     */
    override fun tryAllocate(flow: StateHolder<*>): Boolean =
        if (stateUpdater.get(this) == null) {
            stateUpdater.set(this, FlowSharing.noneSentinel)
            true
        } else {
            false
        }

    override fun release(flow: StateHolder<*>): Array<Continuation<Unit>> {
        stateUpdater.set(this, null)
        return SlotDefaults.noResumes
    }

    /**
     * 等待 [resumeAwaiter] 传递更新信号
     */
    suspend fun await() = suspendCancellableCoroutine<Unit> { cont ->
        if (!stateUpdater.compareAndSet(this, FlowSharing.noneSentinel, cont)) {
            // The swap fails when a signal is already pending, so the collector resumes without
            // suspending.
            cont.resume(Unit)
        }
    }

    fun resumeAwaiter() {
        while (true) {
            when (val s = stateUpdater.get(this)) {
                null -> return
                FlowSharing.pendingSentinel -> return
                FlowSharing.noneSentinel -> {
                    // No one is waiting, so the slot is marked pending for the next await or
                    // takePending.
                    if (stateUpdater.compareAndSet(this, s, FlowSharing.pendingSentinel)) {
                        return
                    }
                }
                else -> {
                    // The slot is reset to idle before the waiter resumes, so that waiter is
                    // resumed only once.
                    if (stateUpdater.compareAndSet(this, s, FlowSharing.noneSentinel)) {
                        (s as Continuation<Unit>).resume(Unit)
                        return
                    }
                }
            }
        }
    }

    /**
     * 拉取是否有待处理的更新信号
     */
    fun takePending(): Boolean =
        stateUpdater.getAndSet(this, FlowSharing.noneSentinel)!! === FlowSharing.pendingSentinel

    companion object {

        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            StateSlot::class.java,
            Any::class.java,
            "_state"
        )
    }
}
