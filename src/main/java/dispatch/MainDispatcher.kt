/*
 * Base type for main-thread coroutine dispatchers that also support delays.
 */
package dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

internal abstract class MainDispatcher : MainCoroutineDispatcher(), Delay {
}
