/*
 * Minimal retry policy: it keeps the controller from init only to log a warning on each failure,
 * and it reports a fixed timeout of 30000.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context

class DefaultRetryPolicy : RetryPolicy {
  private var cloudConfigCtrl: CloudConfig? = null

  override fun reset() {
  }

  override fun init(cloudConfigCtrl: CloudConfig, context: Context, cloudEnv: Map<String, String>) {
    this.cloudConfigCtrl = cloudConfigCtrl
  }

  override fun onFailure(tag: String) {
    cloudConfigCtrl?.getLogger()?.w("DefaultRetryPolicyTAG", "request failed.....default policy catch")
  }

  override fun getTimeout(): Long {
    return 30 * 1000L
  }

}
