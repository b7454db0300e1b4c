/*
 * Posted by ReferrerCodeFetchTask; passes the fetched code to that task's callback.
 */
package com.ixvora.ixvora;

class ReferrerCodeTask implements Runnable {
  final ReferrerCodeFetchTask task;
  final String referrerCode;

  ReferrerCodeTask(ReferrerCodeFetchTask task, String referrerCode) {
    this.task = task;
    this.referrerCode = referrerCode;
  }

  @Override
  public void run() {
    this.task.callback.getReferrerCode(this.referrerCode);
  }
}
