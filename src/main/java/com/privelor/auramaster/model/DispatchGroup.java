/*
 * Tracks pending tasks with enter and leave, running the Runnable given to notify once the count
 * is at or below zero, at once if it already is.
 */
package com.privelor.auramaster.model;

public class DispatchGroup {
    private int count = 0;
    private Runnable runnable;

    public DispatchGroup() {
        count = 0;
    }

    public synchronized void enter() {
        count++;
    }

    public synchronized void leave() {
        count--;
        notifyGroup();
    }

    public synchronized void notify(Runnable runnable) {
        this.runnable = runnable;
        notifyGroup();
    }

    private void notifyGroup() {
        // Runs on the caller's thread while holding the lock; the Runnable stays set afterwards.
        if (count <= 0 && runnable != null) runnable.run();
    }
}
