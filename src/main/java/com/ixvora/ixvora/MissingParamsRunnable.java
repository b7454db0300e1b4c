/*
 * Runnable to post on the main thread that passes the SDK's tracking data to the tracking callback
 * when the event name is null or empty.
 */
package com.ixvora.ixvora;

class MissingParamsRunnable implements Runnable {
    final TrackingRunnable task;

    MissingParamsRunnable(TrackingRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        IxvoRaImpl.notifyTrackingCallback(task.sdk.trackingData);
    }
}
