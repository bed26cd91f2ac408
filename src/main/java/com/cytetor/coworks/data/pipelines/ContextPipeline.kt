/*
 * Passes context-change objects from a sender to every current listener through one shared
 * PublishSubject, logging the sender's class name on each broadcast.
 */
package com.cytetor.coworks.data.pipelines

import com.cytetor.coworks.data.models.ContextPipelineObject
import rx.Observable
import rx.subjects.PublishSubject
import timber.log.Timber

class ContextPipeline {
    private val subject : PublishSubject<ContextPipelineObject> = PublishSubject.create()

    fun broadcastContextChange(contextObject : ContextPipelineObject?, fromClass : String) {
        Timber.d("contextObject broadcasted from class: %s", fromClass)
        // The nullable argument is emitted as is, so listeners can receive null.
        subject.onNext(contextObject)
    }

    /**
     * Typed as Observable so callers subscribe rather than emit; late subscribers miss earlier
     * changes.
     */
    fun listenForContextChange() : Observable<ContextPipelineObject> {
        return subject
    }
}
