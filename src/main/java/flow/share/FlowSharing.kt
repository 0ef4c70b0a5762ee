package flow.share

import channels.OverflowPolicy
import kotlin.coroutines.CoroutineContext
import shared.NullMarker
import symbols.Marker

internal object FlowSharing {

    val noneSentinel = Marker("NONE")
    val pendingSentinel = Marker("PENDING")

    /**
     * Creates a [StateHolder]; a null initial value is stored as [NullMarker.value].
     */
    fun <T> createStateFlow(initialValue: T): ReadOnlyState<T> {
        // A null initial value becomes NullMarker.value, so StateHolder receives a non-null value
        // even when T is nullable.
        return StateHolder(initialValue ?: NullMarker.value)
    }

    /**
     * Returns [flow] itself for a capacity of 0, 1 or -2 combined with DROP_OLDEST,
     * otherwise hands it to [FlowBuilder.withBuffer].
     */
    fun <T> createChannelFlow(
        flow: Flow<T>,
        context: CoroutineContext,
        capacity: Int,
        onOverFlow: OverflowPolicy
    ): SharedFlow<T> {
        // Only these capacity values combined with DROP_OLDEST skip the buffer; any other pair
        // goes through FlowBuilder.withBuffer.
        val isDedicated = (capacity in 0..1 || capacity == -2)
                && onOverFlow == OverflowPolicy.DROP_OLDEST

        // The cast assumes flow already is a SharedFlow; a plain Flow would throw
        // ClassCastException here.
        return if (isDedicated) flow as SharedFlow<T>
        else FlowBuilder.withBuffer(flow, context, capacity, onOverFlow)
    }
}
