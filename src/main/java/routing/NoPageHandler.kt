package routing

import android.app.Activity

/** Registered under "/noPage/action": runs a link's action that opens no page. */
interface NoPageHandler {
    fun handle(activity: Activity, host: String, url: String, parameters: HashMap<String, String>)
}
