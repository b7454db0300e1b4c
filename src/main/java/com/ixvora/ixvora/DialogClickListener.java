/*
 * Forwards the campaign id it was built with to handleCampaignClick on any dialog button press,
 * ignoring which button.
 */
package com.ixvora.ixvora;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
  final int campaignId;
  final IxvoRaImpl manager;

  DialogClickListener(IxvoRaImpl manager, int campaignId) {
    this.manager = manager;
    this.campaignId = campaignId;
  }

  @Override
  public void onClick(DialogInterface prompt, int which) {
    this.manager.handleCampaignClick(this.campaignId);
  }
}
