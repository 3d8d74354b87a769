package app.consent2

import com.usercentrics.sdk.UpdatedConsentEvent
import java.util.concurrent.atomic.AtomicReference

/**
 * Simple event bus for updated consent events. Registered callbacks are invoked
 * immediately; if none are registered, the event is kept in #lastEvent.
 */
object ConsentEventBus {
    /**
     * The list is swapped as a whole, so publish iterates a snapshot even if listeners change
     * during delivery.
     */
    val callbacks = AtomicReference<List<(UpdatedConsentEvent) -> Unit>>(emptyList())
    val lastEvent = AtomicReference<UpdatedConsentEvent?>(null)

    /**
     * Publishes an updated consent event.
     *
     * If at least one listener is registered, it is invoked immediately with the event.
     * Otherwise, the event is stored in #lastEvent so it can be re-emitted once a listener is attached.
     *
     * @param updatedEvent The updated consent event.
     */
    fun publish(updatedEvent: UpdatedConsentEvent) {
        val cbs = callbacks.get()
        if (cbs.isEmpty()) {
            // Only the most recent unheard event is kept; an earlier one is overwritten.
            lastEvent.set(updatedEvent)

            return
        }
        // An exception from one callback stops delivery to the callbacks after it.
        cbs.forEach { it(updatedEvent) }
    }

    /**
     * Clears the last event.
     */
    fun clearLastEvent() {
        lastEvent.set(null)
    }
}
