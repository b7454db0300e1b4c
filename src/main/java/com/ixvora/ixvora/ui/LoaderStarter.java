/*
 * Runnable that starts loader 0 with the login activity as its callbacks; if a loader with id 0
 * already exists, it is reused.
 */
package com.ixvora.ixvora.ui;

class LoaderStarter implements Runnable {
    final CampaignLogin login;

    LoaderStarter(CampaignLogin campaignLogin) {
        this.login = campaignLogin;
    }

    @Override
    public void run() {
        this.login.getSupportLoaderManager().initLoader(0, null, this.login);
    }
}
