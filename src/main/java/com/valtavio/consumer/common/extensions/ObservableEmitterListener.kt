package com.valtavio.consumer.common.extensions

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.ObservableEmitter

// Forwards the result of a completed Task to an Rx ObservableEmitter
class ObservableEmitterListener<T>(private val emitter: ObservableEmitter<T>) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        // If asRequired or onNext throws, onError ends the stream instead and onComplete is
        // skipped.
        try {
            emitter.onNext(task.asRequired())
            emitter.onComplete()
        } catch (err: Exception) {
            emitter.onError(err)
        }
    }
}
