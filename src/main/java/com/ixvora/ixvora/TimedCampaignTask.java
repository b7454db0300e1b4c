/*
 * Fires on the timer's thread and posts a TimerDispatchTask to the handler, which shows the inline
 * popup for the stored campaign id and data on the handler's thread.
 */
package com.ixvora.ixvora;

import android.os.Handler;

import java.util.TimerTask;

import org.json.JSONObject;

class TimedCampaignTask extends TimerTask {
  final int campaignId;
  final JSONObject data;
  final Handler handler;
  final IxvoRaImpl manager;

  TimedCampaignTask(IxvoRaImpl manager, Handler handler, int campaignId, JSONObject data) {
    this.manager = manager;
    this.handler = handler;
    this.campaignId = campaignId;
    this.data = data;
  }

  @Override
  public void run() {
    // Hand the work over to the handler's thread
    this.handler.post(new TimerDispatchTask(this));
  }
}
