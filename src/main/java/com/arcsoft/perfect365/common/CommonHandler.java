package com.arcsoft.perfect365.common;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * A main-thread Handler tied to a lifecycle: once the owner is destroyed, pending messages and
 * runnables are dropped, so nothing runs on a dead screen.
 */
public class CommonHandler extends Handler implements DefaultLifecycleObserver {

    public CommonHandler(Lifecycle lifecycle, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        lifecycle.addObserver(this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        removeCallbacksAndMessages(null);
        owner.getLifecycle().removeObserver(this);
    }
}
