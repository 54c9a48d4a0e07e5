/*
 * Orders purchases newest first by comparing purchaseTime with the arguments swapped.
 */
package ai.apicalls

import com.jalsario.billing.api.PurchaseAgent

class PurchaseTimeComparator : Comparator<PurchaseAgent> {
  override fun compare(agent1: PurchaseAgent, agent2: PurchaseAgent): Int {
    return compareValues(agent2.purchaseTime, agent1.purchaseTime)
  }
}
