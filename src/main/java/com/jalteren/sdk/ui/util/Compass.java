package com.jalteren.sdk.ui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns rotation-vector sensor events into a smoothed bearing in degrees, in the range [0, 360).
 */
public class Compass implements SensorEventListener {

    public interface IOnBearingChangedListener {
        /**
         * Fires when the bearing sensor changes.
         * @param bearing The current bearing of the device, in the range of 0-360 degrees.
         */
        void onBearingChanged(float bearing);
    }

    /// The current rotation matrix of the device.
    private final float[] rotationMatrix = new float[16];

    private final float[] orientationAngles = new float[3];

    private final float[] smoothedMatrix = new float[16];

    /**
     * Stays -1 until the first sensor event arrives.
     */
    private float bearing = -1;

    /**
     * Read by sensor callbacks. It is changed only under the lock, so the listener is never
     * registered or unregistered twice.
     */
    private volatile boolean isActive;

    private IOnBearingChangedListener listener;
    private final SensorManager sensorManager;
    private final Sensor rotationSensor;

    /**
     * Creates a new Compass instance.
     * @param context An Android UI Context.
     * @param directionListener An optional IOnBearingChangedListener.
     */
    public Compass(Context context, final IOnBearingChangedListener directionListener) {
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        setOnDirectionChangedListener(directionListener);
    }

    /**
     * Gets a value which tells if the device can derive direction from the compass sensor.
     * @return true if the device has a compass sensor available.
     */
    public boolean isAvailable() {
        return rotationSensor != null;
    }

    /**
     * Sets the sensor event listener.
     * @param listener The IOnBearingChangedListener instance.
     */
    public void setOnDirectionChangedListener(IOnBearingChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Activates the Compass instance for orientation updates with the listener set for direction changes.
     * @see #setOnDirectionChangedListener(IOnBearingChangedListener)
     */
    public synchronized void activate() {
        if(!isActive && isAvailable()) {
            isActive = true;
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Deactivates the Compass instance. Unregister for Compass sensor events.
     */
    public synchronized void deactivate() {
        if (isActive) {
            isActive = false;
            sensorManager.unregisterListener(this, rotationSensor);
        }
    }


    /**
     * Handles rotation vector changes.
     * @param event A SensorEvent instance with the current sensor values.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // If the platform rejects the vector, the same rotation matrix is built by hand from the
        // quaternion.
        try
        {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        }
        catch (IllegalArgumentException e)
        {
            // Build the rotation matrix from the rotation vector's quaternion by hand.

            final float[] rotVecValues = event.values;
            final float q0, q1, q2, q3;
            q1 = rotVecValues[0];
            q2 = rotVecValues[1];
            q3 = rotVecValues[2];

            // With three values, q0 is taken from the unit-length rule. A negative remainder from
            // rounding is clamped to 0.
            if (rotVecValues.length == 4)
                q0 = rotVecValues[3];
            else
            {
                float sq_q1 = q1 * q1;
                float sq_q2 = q2 * q2;
                float sq_q3 = q3 * q3;
                float sq_q0 = 1 - sq_q1 - sq_q2 - sq_q3;

                if (sq_q0 > 0)
                    q0 = ((float) Math.sqrt(sq_q0));
                else
                    q0 = 0;
            }

            // q0^2 + q1^2 + q2^2 + q3^2 = 1, q0 = sqrt(1 - q1^2 - q2^2 - q3^2).

            float sqq1 = 2 * q1 * q1;
            float sqq2 = 2 * q2 * q2;
            float sqq3 = 2 * q3 * q3;
            float q1q2 = 2 * q1 * q2;
            float q3q0 = 2 * q3 * q0;
            float q1q3 = 2 * q1 * q3;
            float q2q0 = 2 * q2 * q0;
            float q2q3 = 2 * q2 * q3;
            float q1q0 = 2 * q1 * q0;

            final float[] rotMatValues = this.rotationMatrix;

            // rotationMatrix always has 16 entries, so the 4x4 layout is what gets filled. Its
            // last row and column are set to the identity.
            if (rotMatValues.length == 9)
            {
                rotMatValues[0] = 1 - sqq2 - sqq3;
                rotMatValues[1] = q1q2 - q3q0;
                rotMatValues[2] = q1q3 + q2q0;

                rotMatValues[3] = q1q2 + q3q0;
                rotMatValues[4] = 1 - sqq1 - sqq3;
                rotMatValues[5] = q2q3 - q1q0;

                rotMatValues[6] = q1q3 - q2q0;
                rotMatValues[7] = q2q3 + q1q0;
                rotMatValues[8] = 1 - sqq1 - sqq2;
            }
            else if (rotMatValues.length == 16)
            {

                rotMatValues[0] = 1 - sqq2 - sqq3;
                rotMatValues[1] = q1q2 - q3q0;
                rotMatValues[2] = q1q3 + q2q0;
                rotMatValues[3] = 0.0f;

                rotMatValues[4] = q1q2 + q3q0;
                rotMatValues[5] = 1 - sqq1 - sqq3;
                rotMatValues[6] = q2q3 - q1q0;
                rotMatValues[7] = 0.0f;

                rotMatValues[8] = q1q3 - q2q0;
                rotMatValues[9] = q2q3 + q1q0;
                rotMatValues[10] = 1 - sqq1 - sqq2;
                rotMatValues[11] = 0.0f;

                rotMatValues[14] = rotMatValues[13] = rotMatValues[12] = 0.0f;
                rotMatValues[15] = 1.0f;
            }
        }
        // Apply low-pass filter to smooth the rotation matrix.

        {
            final float[] input = this.rotationMatrix;
            final float[] output = this.smoothedMatrix;

            if (output != null)
            {
                // Each event moves the smoothed matrix 10% toward the new one. From 0, an input of
                // 1 gives 0.1, then 0.19. The matrix starts at zeros, so the first bearings take
                // several events to settle.
                final float ALPHA = 0.1f;

                for (int i = 0, l = input.length; i < l; i++)
                {
                    output[i] = output[i] + ALPHA * (input[i] - output[i]);
                }
            }

        }
        final float[] rotValues = this.smoothedMatrix;
        SensorManager.getOrientation(rotValues, orientationAngles);
        // The azimuth is in radians in [-pi, pi]. Adding 360 before the modulo maps it to [0,
        // 360). For example, -90 becomes 270.
        bearing = (float) (Math.toDegrees(orientationAngles[0]) + 360.0) % 360;

        if (listener != null)
            listener.onBearingChanged(bearing);
    }

    /**
     * Implements the SensorEventListener interface to satisfy the signature of this class as a listener for compass sensor events.
     * @param sensor The sensor in question.
     * @param i The new accuracy value.
     * @see SensorEventListener
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // do nothing
    }
}
