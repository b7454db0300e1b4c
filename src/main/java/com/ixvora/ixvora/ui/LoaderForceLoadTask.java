package com.ixvora.ixvora.ui;

import androidx.fragment.app.FragmentActivity;

import com.ixvora.ixvora.IxvoRaImpl;

/**
 * Starts a fresh load of loader 0 (InviteUserDetailsLoader) when no user file is cached, through the
 * host activity's loader manager, since the share view's activity is never attached.
 */
class LoaderForceLoadTask implements Runnable {
    final ShareDataLoader loader;

    LoaderForceLoadTask(ShareDataLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ((FragmentActivity) IxvoRaImpl.getActivity()).getSupportLoaderManager().restartLoader(0, null, loader.activity);
    }
}
