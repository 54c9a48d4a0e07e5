package app.state

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T?>() {
    private val pending = AtomicBoolean(false)

    /**
     * Sets pending before dispatching. As with any LiveData setValue, call this on the main
     * thread.
     */
    open override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    companion object
}
