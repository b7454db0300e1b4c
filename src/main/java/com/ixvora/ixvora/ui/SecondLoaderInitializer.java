/*
 * Does the same as LoaderInitializer: it starts loader 0 on the host screen's LoaderManager with
 * the screen's intentParams and the screen as callbacks.
 */
package com.ixvora.ixvora.ui;

import androidx.loader.app.LoaderManager;

class SecondLoaderInitializer implements Runnable {
    final ShareScreenLoadTask host;

    SecondLoaderInitializer(ShareScreenLoadTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        LoaderManager loaderManager = host.screen.getSupportLoaderManager();
        loaderManager.initLoader(0, host.screen.intentParams, host.screen);
    }
}
