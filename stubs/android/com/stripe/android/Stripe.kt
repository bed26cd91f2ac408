// Stand-in for the Stripe Android SDK (a billing service no machine here reaches). It answers
// unpaid: every card is declined. Only a test may install a tokenizer that issues tokens.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token

class Stripe(context: Context, private val publishableKey: String) {

    /** Delivers the token, or the decline, to the callback on the main thread. */
    fun createCardToken(
        cardParams: CardParams,
        idempotencyKey: String? = null,
        stripeAccountId: String? = null,
        callback: ApiResultCallback<Token>
    ) {
        val issue = tokenizer
        Handler(Looper.getMainLooper()).post {
            if (issue == null) {
                callback.onError(CardException("Your card was declined."))
            } else {
                callback.onSuccess(issue(cardParams))
            }
        }
    }

    class CardException(message: String) : Exception(message)

    companion object {
        /** Null: every card is declined. Set by tests only. */
        @JvmStatic
        var tokenizer: ((CardParams) -> Token)? = null
    }
}
