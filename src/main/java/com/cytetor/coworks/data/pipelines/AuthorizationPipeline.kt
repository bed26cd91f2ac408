/*
 * Relays user objects from any caller to its current subscribers through one shared
 * PublishSubject, logging the sender's class name on each broadcast.
 */
package com.cytetor.coworks.data.pipelines

import com.cytetor.coworks.data.models.api.coworks.UserThicck
import rx.Observable
import rx.subjects.PublishSubject
import timber.log.Timber

class AuthorizationPipeline {

    private val subject : PublishSubject<UserThicck> = PublishSubject.create()

    fun broadcastUser(user : UserThicck?, fromClass : String) {
        Timber.d("User broadcasted from class: %s", fromClass)
        subject.onNext(user)
    }

    /**
     * Subscribers receive only users broadcast after they subscribe; earlier ones are not
     * replayed.
     */
    fun listenForUser() : Observable<UserThicck> {
        return subject
    }
}
