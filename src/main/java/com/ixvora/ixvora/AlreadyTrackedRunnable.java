/*
 * Runnable to post on the main thread that passes the tracking data of the task's SDK to the
 * tracking callback.
 */
package com.ixvora.ixvora;

class AlreadyTrackedRunnable implements Runnable {
    final TrackingRunnable task;

    AlreadyTrackedRunnable(TrackingRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        IxvoRaImpl.notifyTrackingCallback(task.sdk.trackingData);
    }
}
