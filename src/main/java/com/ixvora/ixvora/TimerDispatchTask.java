/*
 * Calls showInlinePopup with the timed task's campaign id and data on the handler's thread.
 */
package com.ixvora.ixvora;

class TimerDispatchTask implements Runnable {
  final TimedCampaignTask task;

  TimerDispatchTask(TimedCampaignTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    this.task.manager.showInlinePopup(this.task.campaignId, this.task.data);
  }
}
