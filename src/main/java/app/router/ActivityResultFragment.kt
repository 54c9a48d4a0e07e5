package app.router

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.SelneTix.tools.Logger

/** Headless fragment that starts an activity for result and hands the result to a callback. */
class ActivityResultFragment : Fragment() {

  companion object {
    private const val KEY_REQUEST_CODE = "requestCode"
    private const val KEY_CALLBACK = "callback"

    /**
     * Starts at -1 so the first code handed out is 0.
     */
    private var requestCounter = -1

    // Wraps back to 0 once the counter passes 0xFFFF.
    private fun nextRequestCode(): Int {
      requestCounter++
      requestCounter = if (requestCounter > Char.MAX_VALUE.code) 0 else requestCounter
      return requestCounter
    }

    /**
     * Synchronized on the companion so concurrent create calls never read and bump the shared
     * counter at the same time.
     */
    @JvmStatic
    @Synchronized
    fun create(intent: Intent): ActivityResultFragment {
      val fragment = ActivityResultFragment()
      fragment.intent = intent
      fragment.requestCode = nextRequestCode()
      return fragment
    }
  }

  @Volatile
  private var intent: Intent? = null
  @Volatile
  private var requestCode =-1
  @Volatile
  private var callback: ResultCallback? = null

  fun attach(
    activity: FragmentActivity,
    callback: ResultCallback
  ): ActivityResultFragment {
    // The tag carries the request code so several pending fragments in one activity get distinct
    // tags.
    activity.supportFragmentManager.beginTransaction().add(
      /* fragment = */ this,
      /* tag = */ "onActivityResultFragment$requestCode"
    ).commit()
    this.callback = callback
    return this
  }

  private fun deliverResult(resultCode: Int, intent: Intent?) {
    callback?.onResult(IntentHolder(intent, resultCode))
    val fragmentManager = activity?.supportFragmentManager
    fragmentManager?.beginTransaction()?.remove(this)?.commit()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) {
      // Recreated by the framework while the started activity is pending: it is not started again,
      // the result is waited for; the callback is found again when it is a fragment of this host.
      requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, -1)
      callback = parentFragmentManager.getFragment(savedInstanceState, KEY_CALLBACK) as? ResultCallback
    } else if (intent!=null){
      startActivityForResult(intent!!, requestCode)
    }else{
      if (Logger.isDebug()){
        // With no intent set, debug builds fail fast, while other builds pass a null intent to the
        // callback.
        throw IllegalStateException("intent not isInitialized")
      }else{
        deliverResult(Activity.RESULT_CANCELED,null)
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt(KEY_REQUEST_CODE, requestCode)
    (callback as? Fragment)?.takeIf { it.isAdded && it.parentFragmentManager === parentFragmentManager }
      ?.let { parentFragmentManager.putFragment(outState, KEY_CALLBACK, it) }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Results for other request codes are ignored, so only this fragment's own result reaches its
    // callback.
    if (requestCode == this.requestCode) {
      deliverResult(resultCode, data)
    }
  }

}
