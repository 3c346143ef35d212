// Stand-in for the config library's network-change receiver (com.heytap.nearx.cloudconfig.h.a): on a
// connectivity change it tells the listeners of the client's data source the new network type, and
// asks the config client to check for updates (CloudConfig.checkUpdate keeps its own network check
// and throttle).
package com.heytap.nearx.cloudconfig.h

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalvilix.cloudconfig.oppo.CloudConfig
import com.dalvilix.cloudconfig.oppo.NetworkMonitor
import com.dalvilix.cloudconfig.oppo.TaskDispatcher
import com.dalvilix.cloudconfig.oppo.VersionInfo

class a(
    private val cloudConfig: CloudConfig,
    private val versionInfo: VersionInfo
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "android.net.conn.CONNECTIVITY_CHANGE") return
        cloudConfig.getDataSource().onNetworkChanged(NetworkMonitor.getNetworkType(context))
        TaskDispatcher.execute(Runnable {
            cloudConfig.getLogger().debug(
                "NetStateReceiver",
                "network changed, product config version ${versionInfo.version()}"
            )
            cloudConfig.checkUpdate()
        })
    }
}
