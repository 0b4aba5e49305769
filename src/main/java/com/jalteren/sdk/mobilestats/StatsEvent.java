package com.jalteren.sdk.mobilestats;

/**
 * Represents a source event instance
 */
public final class StatsEvent {
    /**
     * Represents a type of the event.
     */
    public enum EventType {
        /**
         * Event is raised with certain interval, according to the time past.
         */
        TIME("Time"),
        /**
         * Event is raised on a phone call.
         */
        CALL("Call");

        private final String name;

        EventType(String name) {
            this.name = name;
        }

        public final String getName() {
            return this.name;
        }
    }

    public final EventType type;

    public StatsEvent(EventType type) {
        this.type = type;
    }

    @Override
    public final String toString() {
        // Prints the display name, so a TIME event shows as "Time".
        return type.getName();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatsEvent that = (StatsEvent) o;

        // Events are equal when their types match, which lets ThrottlingDispatcher treat
        // back-to-back events of one type as repeats.
        return this.type == that.type;
    }

    @Override
    public final int hashCode() {
        return type.hashCode();
    }
}
