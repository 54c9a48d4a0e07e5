/*
 * Keeps gatekeeper flags per app id in concurrent maps; setting replaces an app's whole set.
 */
package gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
  private val gateKeepersByApp =
    ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

  fun getGateKeepers(appId: String): List<GateKeeper>? {
    return gateKeepersByApp[appId]?.values?.toList()
  }

  fun setGateKeepers(
    appId: String,
    gateKeeperList: List<GateKeeper>,
  ) {
    val map = ConcurrentHashMap<String, GateKeeper>()
    // A later entry with the same name overwrites an earlier one.
    for (gk in gateKeeperList) map[gk.name] = gk
    gateKeepersByApp[appId] = map
  }
}
