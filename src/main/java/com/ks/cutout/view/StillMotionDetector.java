/*
 * Detects the phone coming to rest after motion, using the accelerometer, and notifies a listener
 * once each time it settles. Each reading is truncated to whole units and compared with the
 * previous one. A change above 1.4 marks motion, and the first calm reading after motion starts a
 * 500 ms wait; onStill fires on the first calm reading past that wait, unless motion comes first.
 * One shared instance comes from getInstance. startListening resets state and registers,
 * stopListening unregisters and drops the listener, and lockFocus and unlockFocus pause detection
 * and adjust the count read by isFocusAvailable.
 */
package com.ks.cutout.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Calendar;

/**
 * 静止检测器，关注手机晃动过并静止的状态
 */
public class StillMotionDetector implements SensorEventListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_STILL = 1;
    public static final int STATE_MOVING = 2;

    public static final int STILL_DELAY_MS = 500;

    public final String tag = getClass().getSimpleName();

    private static StillMotionDetector instance;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Previous reading, truncated to int; zeroed by resetState.
     */
    private int lastZ;
    private int lastY;
    private int lastX;
    private long lastMotionTime = 0;
    private Calendar calendar;
    private StillListener listener;
    /**
     * Starts at 1. lockFocus decrements it and unlockFocus increments it, and isFocusAvailable
     * needs it at 0 or below, i.e. at least one more lock than unlock since the last reset.
     */
    private int lockCount = 1;

    /**
     * While true, every reading resets the state machine, so neither motion nor stillness is
     * tracked.
     */
    boolean focusLocked = false;

    boolean pendingStill = false;

    boolean listening = false;

    private int state = STATE_IDLE;

    /**
     * Lazily created and not synchronized; only the first caller's context is used, to obtain the
     * sensor manager.
     */
    public static StillMotionDetector getInstance(Context context) {
        if (instance == null) {
            instance = new StillMotionDetector(context);
        }
        return instance;
    }

    public void unlockFocus() {
        focusLocked = false;
        lockCount++;
        Log.i(tag, "unlockFocus");
    }

    public void stopListening() {
        listener = null;
        sensorManager.unregisterListener(this, sensor);
        listening = false;
    }

    public void lockFocus() {
        focusLocked = true;
        lockCount--;
        Log.i(tag, "lockFocus");
    }

    // Sensor 更新频率 : NORMAL
    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor == null) {
            return;
        }
        // Resetting on each locked reading means that after an unlock the next reading starts from
        // idle instead of comparing against a stale value.
        if (focusLocked) {
            resetState();
            return;
        }
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];
            calendar = Calendar.getInstance();
            long time = calendar.getTimeInMillis();
            calendar.get(Calendar.SECOND);

            // The first reading after a reset only records a baseline.
            if (state == STATE_IDLE) {
                lastMotionTime = time;
                state = STATE_STILL;
            } else {
                int x1 = Math.abs(lastX - x);
                int y1 = Math.abs(lastY - y);
                int z1 = Math.abs(lastZ - z);
                // Works on integer deltas: one axis changing by 1 gives 1.0 and counts as still,
                // while two axes changing by 1 give sqrt(2) ≈ 1.414 and count as moving.
                double v = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
                if (v > 1.4) {
                    state = STATE_MOVING;
                } else {
                    if (state == STATE_MOVING) {
                        lastMotionTime = time;
                        pendingStill = true;
                    }
                    if (pendingStill) {
                        // pendingStill is cleared before notifying, so one settling produces a
                        // single callback.
                        if (time - lastMotionTime > STILL_DELAY_MS && !focusLocked) {
                            pendingStill = false;
                            if (listener != null)
                                listener.onStill();
                        }
                    }
                    state = STATE_STILL;
                }
            }
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }


    private StillMotionDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }


    private void resetState() {
        state = STATE_IDLE;
        pendingStill = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    /**
     * True only while registered and while the lock count is at 0 or below.
     */
    public boolean isFocusAvailable() {
        return listening && lockCount <= 0;
    }

    public void startListening() {
        resetState();
        listening = true;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setListener(StillListener listener) {
        this.listener = listener;
    }


    public void resetLockCount() {
        lockCount = 1;
    }

    public interface StillListener {
        void onStill();
    }
}
