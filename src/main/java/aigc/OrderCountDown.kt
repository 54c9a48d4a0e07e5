/*
 * Defines an order countdown flow: an implementation supplies title and action texts, a target
 * list-page fragment class, a bus key and a repository, and must implement bindViews. The nested
 * defaults give it a countdown display, order polling and navigation. showCountDown starts the
 * indicator countdown. The lambda passed to startCountDown fetches the order detail, then polls it
 * while the fragment is RESUMED until the order reports done. The finished order goes to
 * dispatchOrder, which by default emits it on the bus and then calls gotoListPage.
 */
package aigc

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ui.BaseFragment
import app.ui.FeatureAbstractTools
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.avatar.widgets.CountDownGradientProgressView
import com.jalsario.soreal.beans.StructuredOrder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.math.max

interface OrderCountDown<K : StructuredOrder> {

    val titleRes: Int

    val actionTextRes: Int

    /**
     * 获取去列表页的fragment
     */
    val fragmentClass: Class<out BaseFragment>

    /**
     * 通过BUS把订单数据传递给列表页
     */
    val busKey: String

    /**
     * 获取仓库类，在onResume中定期请求订单详情
     *
     * @return FeatureAbstractTools<K>
     */
    val orderRepository: FeatureAbstractTools<K>

    /**
     * 处理定时结束后订单信息
     *
     * @param fragment BaseFragment
     * @param order K
     */
    suspend fun dispatchOrder(fragment: BaseFragment, order: K) = OrderCountDownDefaults.gotoListPageWithData(this, fragment, order)

    /**
     * 倒计时状态下跳转到列表页面
     *
     * @param fragment BaseFragment
     */
    fun gotoListPage(fragment: BaseFragment) = OrderCountDownDefaults.openPickPhotoPage(this, fragment)

    /**
     * 绑定各个view
     *
     * @param indicatorView CountDownGradientProgressView
     * @param titleView TextView
     * @param tipView TextView
     * @param fragment BaseFragment
     */
    fun bindViews(indicatorView: CountDownGradientProgressView, titleView: TextView, tipView: TextView, fragment: BaseFragment)


    /**
     * Holds the default bodies for the interface methods, so each implementation shares one copy
     * of the navigation and polling logic.
     */
    object OrderCountDownDefaults {

        /**
         * 跳转到fragmentClass对应的页面，并带上pickPhotoAction
         *
         * @param fragment BaseFragment
         */
        fun <K : StructuredOrder> openPickPhotoPage(c: OrderCountDown<K>, fragment: BaseFragment) {
            // Carries the caller's pickPhotoAction argument into the new page's bundle. It falls
            // back to 0 when the argument is missing or the arguments are null.
            fragment.replaceFragmentAndFinish(fragment, c.fragmentClass) {
                it.putInt("pickPhotoAction", fragment.arguments?.getInt("pickPhotoAction") ?: 0)
            }
        }

        /**
         * 通过BUS发送订单数据后跳转到列表页
         *
         */
        suspend fun <K : StructuredOrder> gotoListPageWithData(c: OrderCountDown<K>, fragment: BaseFragment, order: K) {
            // The order is emitted before navigating, so the emission has finished by the time
            // gotoListPage is called.
            FlowBus.getBus<K>(c.busKey).emit(order) // 发条订单数据
            c.gotoListPage(fragment)
        }

        fun <K : StructuredOrder> showCountDown(c: OrderCountDown<K>, fragment: BaseFragment, titleView: TextView, indicatorView: CountDownGradientProgressView, pack: K) {
            titleView.setText(c.titleRes)
            indicatorView.getCountDownTipView()?.visibility = View.VISIBLE
            // The reset and every request below run only inside this lambda, not when
            // showCountDown is called.
            indicatorView.startCountDown(pack.startTime, pack.finishTime) {
                indicatorView.reset()

                fragment.lifecycleScope.launch {
                    // 先请求一次订单状态，已完成则直接处理，否则在RESUMED状态下轮询
                    val order = c.orderRepository.requestDetail(pack.orderId)
                    if (order != null && order.isOrderDone()) {
                        c.dispatchOrder(fragment, order)
                    } else {
                        fragment.lifecycleScope.launch {
                            // The block is cancelled when the fragment drops below RESUMED and
                            // starts over on return. isRetry and the initial delay then apply
                            // again.
                            fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                                var isRetry = true
                                val minIntervalMs = TimeUnit.SECONDS.toMillis(5)
                                val requestDelayTime = pack.startTime - System.currentTimeMillis()
                                // The first poll waits at least 5 s. Example: a startTime 8 s
                                // ahead waits 8000 ms, while one already past gives a negative
                                // value and waits 5000 ms.
                                delay(max(requestDelayTime, minIntervalMs))
                                while (isRetry) {
                                    val startTime = System.currentTimeMillis()
                                    val order = c.orderRepository.requestDetail(pack.orderId)
                                    if (order != null && order.isOrderDone()) {
                                        c.dispatchOrder(fragment, order)
                                    }
                                    val isSuc = order != null && order.isOrderDone()
                                    isRetry = !isSuc
                                    // Keeps polls about 5 s apart measured from each request's
                                    // start. A request taking 1200 ms leaves a 3800 ms wait. One
                                    // taking 6000 ms gives a negative value and the next request
                                    // goes out at once.
                                    val intervalTime = minIntervalMs - (System.currentTimeMillis() - startTime)
                                    if (intervalTime > 0 && isRetry) {
                                        delay(intervalTime)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
