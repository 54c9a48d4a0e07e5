/*
 * Filters a purchase list to entries whose first SKU is "ai_subscription" and sorts them newest
 * first with PurchaseTimeComparator. It then saves the newest purchaseToken to AppPrefs and
 * reports true; with no match it saves nothing and reports false.
 */
package ai.apicalls

import androidx.core.util.Consumer
import app.image.AppPrefs
import com.SelneTix.tools.Logger
import com.jalsario.billing.api.PurchaseAgent

/**
 * 查询已购买订阅后的回调 —— 从已购买列表中筛选 AI 订阅并保存其 purchaseToken
 *
 * 筛选规则：首个商品 ID 为 "ai_subscription"，取 purchase time 最新的一条。
 *
 * @param callback 结果回调：true=找到订阅，false=未找到
 */
internal class PurchaseTokenCallback(
    private val callback: Consumer<Boolean>,
) : (List<PurchaseAgent>) -> Unit {
    override fun invoke(purchaseAgentList: List<PurchaseAgent>) {
        val timePurchaseList: MutableList<PurchaseAgent> = ArrayList()
        for (purchaseAgent in purchaseAgentList) {
            // Only the first SKU is checked; a purchase with an empty SKU list throws here.
            if ("ai_subscription" == purchaseAgent.skus[0]) {
                timePurchaseList.add(purchaseAgent)
            }
        }
        if (!timePurchaseList.isEmpty()) {
            // 按 purchaseTime 降序排序，取最新的一条
            val sorted = timePurchaseList.sortedWith(PurchaseTimeComparator())
            // E.g. purchase times 100 and 200 sort as 200 first, so the token of the 200 purchase
            // is saved.
            val agent = sorted[0]
            Logger.logDebug(
                "queryPurchaseToken", "purchaseToken saved"
            )
            AppPrefs.setPurchaseToken(agent.purchaseToken)
            callback.accept(true)
        } else {
            callback.accept(false)
        }
    }
}
