/*
 * Non-reentrant lock on the object's monitor: lock waits until syncLock clears, then sets it;
 * unlock clears it and wakes every waiter.
 */
package com.zalsaria.net;

import android.util.Log;

public class MutexClass {

    private boolean syncLock = false;

    public synchronized void lock() {
        while (syncLock) {
            try {
                wait();
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }
        syncLock = true;
    }

    public synchronized void unlock() {
        syncLock = false;
        notifyAll();
    }
}
