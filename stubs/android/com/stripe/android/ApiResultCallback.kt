// Stand-in for the Stripe Android SDK (a billing service no machine here reaches): the result of
// an asynchronous Stripe call.
package com.stripe.android

interface ApiResultCallback<ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
