/*
 * Starts loader 0 on the host screen's support LoaderManager, passing the screen's intentParams as
 * arguments and the screen itself as the callbacks.
 */
package com.ixvora.ixvora.ui;

import androidx.loader.app.LoaderManager;

class LoaderInitializer implements Runnable {
    final ShareScreenLoadTask host;

    LoaderInitializer(ShareScreenLoadTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        LoaderManager loaderManager = host.screen.getSupportLoaderManager();
        loaderManager.initLoader(0, host.screen.intentParams, host.screen);
    }
}
