/*
 * Keeps a process-wide registry of named event buses, each backed by a SharedFlow. getBus creates
 * and stores a bus on first use, while findBus only looks one up. observe starts a collector in
 * the lifecycle's coroutine scope and registers the bus as that lifecycle's observer, so the bus
 * removes itself from the registry when a lifecycle is destroyed with no collectors left.
 */
package com.arcsoft.perfect365.tools

import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

object FlowBus {

    private val buses = hashMapOf<String, EventBus<*>>()


    fun <T> getBus(key: String): EventBus<T> {
        return buses[key].takeIf {
            it != null
        } as? EventBus<T> ?: EventBus<T>(key).also {
            buses[key] = it
        }
    }

    fun <T> findBus(key: String): EventBus<T>? {
        return buses[key] as? EventBus<T>
    }

    class EventBus<T>(private val key: String) : LifecycleEventObserver {

        /**
         * There is no replay and one extra slot with DROP_OLDEST, so emit never suspends and
         * tryEmit returns true. A slow collector loses the older pending event.
         */
        private val _flow = MutableSharedFlow<T>(
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
            extraBufferCapacity = 1
        )

        suspend fun emit(event: T) = _flow.emit(event)

        fun tryEmit(event: T): Boolean {
            return _flow.tryEmit(event)
        }

        fun observe(lifecycle: Lifecycle, action: Consumer<T>) {
            lifecycle.addObserver(this)
            lifecycle.coroutineScope.launch {
                _flow.collect {
                    try {
                        action.accept(it)

                    } catch (e: Exception) {
                        // The exception is caught so that one failing action does not end the
                        // collection.
                        e.printStackTrace()
                    }
                }

            }
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // 生命周期销毁且已无订阅者时，移除该总线
            if (event.targetState == Lifecycle.Event.ON_DESTROY.targetState
                && _flow.subscriptionCount.value <= 0
            ) {
                buses.remove(key)
            }
        }
    }

}
