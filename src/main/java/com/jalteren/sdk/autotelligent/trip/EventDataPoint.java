/*
 * Carries a trip event as a data point, so event-driven filters can recognise it by type.
 */
package com.jalteren.sdk.autotelligent.trip;

final class EventDataPoint extends DataPoint<TripEventSink.TripEvent> {
    EventDataPoint(TripEventSink.TripEvent e) {
        super(e);
    }

    @Override
    public String toString() {
        return String.format("Event Data Point: %s", value.toString());
    }
}
