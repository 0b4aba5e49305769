package com.jalteren.sdk.math;

public final class MathUtils {
    /**
     * This methods ensures that the input number is between the min
     * and max range.  By clamping the number it isn't possible
     * to exceed the min and max value.
     * @param number The number to clamp into the min, max range
     * @param min The minimum value the number can contain
     * @param max The maximum value the number can contain
     * @return The number that exists between the min and max value
     */
    public static double clamp(double number, double min, double max){
        // If min is greater than max, values below min give min and all others give max. NaN fails
        // both tests and is returned unchanged.
        if (number < min)
            return min;
        // Example: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
        number = (number > max ? max : number);
        return number;
    }
}
