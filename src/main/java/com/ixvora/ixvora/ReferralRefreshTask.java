/*
 * Passes the manager's response, read when run rather than when built, to notifyUserDetails.
 */
package com.ixvora.ixvora;

class ReferralRefreshTask implements Runnable {
  final IxvoRaImpl manager;

  ReferralRefreshTask(IxvoRaImpl manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    IxvoRaImpl.notifyUserDetails(this.manager.response);
  }
}
