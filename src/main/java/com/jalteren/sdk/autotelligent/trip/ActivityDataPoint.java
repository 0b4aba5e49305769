/*
 * Wraps an integer activity code as a data point and renders it as a readable label for logging;
 * the value field comes from the DataPoint base.
 */
package com.jalteren.sdk.autotelligent.trip;

final class ActivityDataPoint extends DataPoint<Integer> {

    ActivityDataPoint(int value) {
        super(value);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("Activity Data Point: ");
        // activity values are bit flags
        switch (value) {
            case 1:
                builder.append("Driving");
                break;
            case 2:
                builder.append("Cycling");
                break;
            case 16:
                builder.append("On Foot");
                break;
            case 8:
                builder.append("Running");
                break;
            case 32:
                builder.append("Still");
                break;
            case 4:
                builder.append("Walking");
                break;
            case 64:
                builder.append("Tilting");
                break;
            case 0:
                builder.append("Unknown");
                break;
            default:
        }

        return builder.toString();
    }
}
