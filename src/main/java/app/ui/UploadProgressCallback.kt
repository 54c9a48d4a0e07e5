/*
 * Turns (transferred, total) byte counts into a percentage emitted on the FlowBus bus for
 * eventKey, and throws once the scope is inactive so the transfer calling it is interrupted.
 */
package app.ui

import com.arcsoft.perfect365.tools.FlowBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class UploadProgressCallback(private val scope:CoroutineScope,private val eventKey:String):(Long,Long)->Unit{
    fun reportProgress(uploaded:Long,total:Long){
        // For example, 3 of 4 gives 75, and a zero total gives 0 instead of dividing by zero.
        val percent=if(total!=0L)(uploaded*100/total).toInt() else 0
        if(!scope.isActive){
            throw IllegalStateException("job has been cancel")
        }
        FlowBus.findBus<Int>(eventKey)?.tryEmit(percent)
    }

    override fun invoke(p1: Long, p2: Long) {
        return reportProgress(p1,p2)
    }
}
