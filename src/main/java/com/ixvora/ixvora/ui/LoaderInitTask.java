package com.ixvora.ixvora.ui;

import androidx.fragment.app.FragmentActivity;

import com.ixvora.ixvora.IxvoRaImpl;

/**
 * Starts loader 0 (InviteUserDetailsLoader) when the cached user file lacks this campaign's stats. The
 * share view's activity is never attached, so the host activity's loader manager runs it.
 */
class LoaderInitTask implements Runnable {
    final ShareDataLoader loader;

    LoaderInitTask(ShareDataLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ((FragmentActivity) IxvoRaImpl.getActivity()).getSupportLoaderManager().initLoader(0, null, loader.activity);
    }
}
