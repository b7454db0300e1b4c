/*
 * Cancels drawing until the screen's web view has a measured height, then gives it a resizing
 * client and detaches itself from the view tree observer.
 */
package com.ixvora.ixvora.ui;

class ResizingPreDrawListener implements android.view.ViewTreeObserver.OnPreDrawListener {
    final ShareScreen screen;

    ResizingPreDrawListener(ShareScreen shareScreen) {
        screen = shareScreen;
    }

    @Override
    public boolean onPreDraw() {
        if (screen.webView.getMeasuredHeight() != 0) {
            screen.webView.setWebViewClient(new ResizingWebViewClient(this));
            screen.webView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        return false;
    }
}
