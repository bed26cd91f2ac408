/*
 * Takes a card from a Stripe multiline card widget, turns it into a Stripe token on the current
 * community's account, and attaches it to the current team's Stripe customer through
 * realApiService. If the customer already has a card, the first one is deleted before the new one
 * is added. The steps run as a chain of callbacks: the click creates the token, token success
 * checks the cached customer's sources, an optional delete comes before the add, and a finished
 * add leads to an offer to switch invoice-billed subscriptions to automatic charging before
 * navigating back. Each successful response updates currentCustomer and the stored Stripe
 * customer, and each error callback hides the progress bar again.
 */
package com.cytetor.coworks.ui.fragments.account.billing

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.cytetor.coworks.R
import com.cytetor.coworks.data.core.BaseApplication
import com.cytetor.coworks.data.models.api.stripe.Customer
import com.cytetor.coworks.data.models.api.stripe.response.CustomerResponse
import com.cytetor.coworks.data.models.api.stripe.response.DeleteCardResponse
import com.cytetor.coworks.data.models.api.stripe.Subscription.UpdateSubscriptionResponse
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.toastLong
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class AddCardFragment : BaseFragment(), View.OnClickListener {

    /**
     * Each of these three Rx handles is held so onDestroy can unsubscribe any request still in
     * flight when the fragment goes away.
     */
    private var sendCardTokenSubscription: Subscription? = null
    private var removeCardSubscription: Subscription? = null
    private var changeBillTypeSubscription: Subscription? = null
    /**
     * Read from the stored Stripe customer in onViewCreated and replaced by successful add or
     * auto-billing responses. checkSourceStatus and checkSubscriptionBillTypeStatus both decide
     * their branch from this value.
     */
    private var currentCustomer: Customer? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.add_card_button).setOnClickListener(this)
        // The customer is cached here, once per view, so later branch decisions use this copy
        // until a response replaces it.
        currentCustomer = getCurrentStripeCustomer()
        backgroundGradientRecolor(
                requireView().findViewById<Button>(R.id.add_card_button),
                coworksPreferences.colorPrimaryInt
        )
    }

    private fun handleGettingCard() {
        val widget = requireView().findViewById<CardMultilineWidget>(R.id.card_multiline_widget)
        // The widget gives null params when the entered card data is incomplete or invalid, which
        // leads to the error branch below.
        val params: CardParams? = widget.cardParams
        if (null != params) {
            // The cardholder name is the current user's first and last name joined by a space,
            // overwriting anything already on the params.
            params.name = "${getCurrentUser().firstName} ${getCurrentUser().lastName}"
            getTokenFromCard(params)
        } else {
            // Progress was turned on in onClick before this method ran, so the error path must
            // turn it off to show the button and widget again.
            showProgress(false)
            Snackbar.make(requireActivity().findViewById(R.id.constraint3), "Error with card!", Snackbar.LENGTH_LONG).show()
        }
    }

    private fun getTokenFromCard(card: CardParams) {
        // A new Stripe client is built for each attempt with the app's publishable key.
        val stripe: Stripe = Stripe(requireActivity(), BaseApplication.STRIPE_API_KEY)
        // This method will send the card details to Stripe and return a token IF
        // they're valid, otherwise the error is reported to onError
        stripe.createCardToken(card, null, getCurrentCommunity().stripeAccountId, object : ApiResultCallback<Token> {
            override fun onSuccess(token: Token) {
                Timber.i("TOKEN!!", token.id)
                // Only the token id string is passed on; the card details themselves go no further
                // than Stripe.
                checkSourceStatus(token.id)
            }

            override fun onError(error: Exception) {
                showProgress(false)
                Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Only the add-card button is registered with this listener, so it is the only id handled.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.add_card_button -> {
                // Progress is shown first, which hides the button and blocks a second tap while
                // the request chain runs.
                showProgress(true)
                killKeyboard(
                        requireActivity(),
                        requireView().findViewById<CardMultilineWidget>(R.id.card_multiline_widget)
                )
                handleGettingCard()
            }
        }
    }

    /**
     * Progress bar, button and card widget are toggled together: while busy, only the progress bar
     * is visible, and when idle, only the button and widget are.
     */
    private fun showProgress(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<ProgressBar>(R.id.addCardProgressBar).visibility =
                    View.VISIBLE
            requireView().findViewById<Button>(R.id.add_card_button).visibility = View.INVISIBLE
            requireView().findViewById<CardMultilineWidget>(R.id.card_multiline_widget).visibility =
                    View.INVISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.addCardProgressBar).visibility =
                    View.INVISIBLE
            requireView().findViewById<Button>(R.id.add_card_button).visibility = View.VISIBLE
            requireView().findViewById<CardMultilineWidget>(R.id.card_multiline_widget).visibility =
                    View.VISIBLE
        }
    }

    /**
     * Decides between replacing and simply adding. If the cached customer's sources list is
     * non-empty, the first entry's id is deleted and then the token is added. If the list is null
     * or empty, the token is added at once. Team and community are read here because their Stripe
     * ids are needed on both paths.
     */
    private fun checkSourceStatus(token: String) {
        val currentTeam = getCurrentTeam()
        val currentCommunity = getCurrentCommunity()

        notNullOrEmpty(currentCustomer) { customer ->
            if (customer.sources != null
                && customer.sources!!.data != null
                && customer.sources!!.data!!.isNotEmpty()
            ) {
                // Only the first source, at index 0, is considered; any further cards on the
                // customer are left alone.
                if (customer.sources!!.data!![0] != null) {
                    notNullOrEmpty(customer.sources!!.data!![0]!!.id) {
                        // The token travels with the delete request so that removeCreditCard can
                        // add it once the delete completes.
                        removeCreditCard(
                                currentTeam.stripeCustomerId!!,
                                currentCommunity.stripeAccountId!!,
                                it,
                                token
                        )
                    }
                }
            } else {
                sendCardTokenToCoworksApi(
                        currentTeam.stripeCustomerId!!,
                        currentCommunity.stripeAccountId!!,
                        token
                )
            }
        }
    }

    /**
     * Runs after a card has been added. It scans the cached customer's subscriptions for billing
     * "send_invoice". If any is found, it asks whether to switch to automatic charging; otherwise
     * it navigates back. The totalCount check guards the scan, so a count of 0 or null goes
     * straight back.
     */
    private fun checkSubscriptionBillTypeStatus() {
        var subFound = false
        val currentTeam = getCurrentTeam()
        val currentCommunity = getCurrentCommunity()

        if (currentCustomer != null) {
            notNullOrEmpty(currentCustomer!!.stripeSubscriptions) {
                if (it.totalCount != null && it.totalCount!! > 0) {

                    // The scan sets subFound for any match but does not stop early. With billing
                    // values [charge_automatically, send_invoice], subFound ends up true.
                    for (index in it.data!!.indices) {
                        if ((it.data!![index]!!.billing!!.equals(
                                        "send_invoice",
                                        ignoreCase = true
                                ))
                        ) {
                            subFound = true
                        }
                    }

                    if (subFound) {
                        // On Lollipop and newer, the dialog uses the Material alert theme; older
                        // versions use the default builder theme.
                        val builder: AlertDialog.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AlertDialog.Builder(requireActivity(), android.R.style.Theme_Material_Dialog_Alert)
                        } else {
                            AlertDialog.Builder(requireActivity())
                        }
                        builder.setTitle("Enable auto-bill?")
                                .setMessage("Would you like to enable automatic billing with this credit card?")
                                .setPositiveButton(
                                        android.R.string.yes
                                ) { dialog, _ ->
                                    for (index in it.data!!.indices) {
                                        if (it.data!![index]!!.billing!!.equals(
                                                        "send_invoice",
                                                        ignoreCase = true
                                                )
                                        ) {
                                            // The subscription id is read through currentCustomer
                                            // at the same index as the scanned list, so both must
                                            // refer to the same data.
                                            changeBillingTypeToAutomatic(
                                                    currentTeam.stripeCustomerId!!,
                                                    currentCommunity.stripeAccountId!!,
                                                    currentCustomer!!.stripeSubscriptions!!.data!![index]
                                                            ?.id,
                                                    "charge_automatically"
                                            )
                                            dialog.dismiss()
                                            break
                                        }
                                    }
                                }.setNegativeButton(
                                        resources.getString(R.string.later)
                                ) { dialog, _ ->
                                    dialog.cancel()
                                    // Choosing later cancels the dialog and leaves the screen
                                    // without changing any subscription.
                                    getNavController()!!.navigateUp()
                                }
                                .setIcon(resources.getDrawable(R.mipmap.ic_launcher))
                                .show()
                    } else {
                        getNavController()!!.navigateUp()
                    }
                } else {
                    getNavController()!!.navigateUp()
                }
            }
        }
    }

    /**
     * Sends the new billing type for one subscription. A completed call navigates back, while an
     * error keeps the user on this screen with the progress bar hidden.
     */
    private fun changeBillingTypeToAutomatic(
            stripeCustomerId: String,
            stripeAccountId: String,
            subscriptionId: String?,
            billingType: String
    ) {

        // Unlike the add request, this one explicitly subscribes on the io scheduler and observes
        // on the main thread, so the callbacks can touch views and navigation.
        changeBillTypeSubscription = realApiService.updateSubscription(
                stripeCustomerId,
                stripeAccountId,
                subscriptionId,
                billingType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<UpdateSubscriptionResponse>() {
                    override fun onCompleted() {
                        Timber.i("changeBillingType: onCompleted called")
                        // Navigation happens on completion, after onNext has already updated the
                        // cached customer.
                        getNavController()!!.navigateUp()
                    }

                    override fun onError(e: Throwable) {
                        showProgress(false)
                        notNullOrEmpty(context) { toastLong(it, "Error enabling auto-billing.") }
                        Timber.e(e)
                    }

                    override fun onNext(updateSubscriptionResponse: UpdateSubscriptionResponse?) {
                        Timber.i("changeBillingType: onNext: called")

                        notNullOrEmpty(updateSubscriptionResponse) {
                            // The response's customer is accepted only when it has at least one
                            // source. Otherwise the snackbar reports an error, even though the
                            // request itself did not fail.
                            if (it.customer != null && it.customer!!.sources?.data != null
                                && it.customer!!.sources?.data!!.size > 0
                            ) {
                                currentCustomer = it.customer
                                // Both the fragment field and the stored customer are updated, so
                                // other screens see the same customer.
                                setCurrentStripeCustomer(it.customer!!)
                                (activity as MainActivity).launchSnackBar(
                                        "Enabled auto-billing!",
                                        null,
                                        null
                                )
                            } else {
                                (activity as MainActivity).launchSnackBar(
                                        "Error enabling auto-billing.",
                                        null,
                                        null
                                )
                                Timber.i("Results: The response was null!")
                                Timber.e("Error enabling auto-billing. THe customer returned no sources.")
                            }
                        }
                    }
                })
    }

    /**
     * Attaches the card token to the team's Stripe customer on the community's account. On
     * completion it moves on to the auto-billing check.
     */
    private fun sendCardTokenToCoworksApi(
            stripeCustomerId: String,
            stripeAccountId: String,
            cardToken: String
    ) {

        sendCardTokenSubscription =
            realApiService.addCardTokenToStripeCustomer(stripeCustomerId, stripeAccountId, cardToken)
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<CustomerResponse>() {
                    override fun onCompleted() {
                        // In Rx, onNext runs before onCompleted, so the subscription check below
                        // sees the customer just returned when that customer had sources.
                        checkSubscriptionBillTypeStatus()
                    }

                    override fun onError(e: Throwable) {
                        showProgress(false)
                        context?.let { context -> toastLong(context, "Failed to save Card!") }
                        Timber.e(e)
                    }

                    override fun onNext(customerResponse: CustomerResponse?) {
                        Timber.i("sendCardTokenToCoworks: onNext: called")

                        // A customer with an empty sources list is treated as a failed save. In
                        // that case currentCustomer keeps its earlier value for the check that
                        // follows.
                        if (customerResponse != null && customerResponse.customer != null
                            && customerResponse.customer!!.sources!!.data!!.size > 0
                        ) {
                            currentCustomer = customerResponse.customer
                            setCurrentStripeCustomer(customerResponse.customer!!)
                            context?.let { context -> toastLong(context, "Card saved!") }
                        } else {
                            Timber.e("Failed to save card. Customer returned no sources.")
                            context?.let { context -> toastLong(context, "Error saving card!") }
                        }
                    }
                })
    }

    /**
     * Deletes one card from the customer, then adds tokenToAdd when the delete completes. If the
     * delete fails, the new token is not sent, and only the progress bar is reset.
     */
    private fun removeCreditCard(
            customerId: String,
            stripeAccountId: String,
            sourceIdToDelete: String,
            tokenToAdd: String
    ) {
        removeCardSubscription = realApiService.deleteUserCard(
                customerId,
                stripeAccountId,
                sourceIdToDelete
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DeleteCardResponse>() {
                    override fun onCompleted() {
                        Timber.i("removeCreditCard: onCompleted called")
                        // The add is chained from onCompleted, so the new card is sent only after
                        // the old one is removed.
                        sendCardTokenToCoworksApi(customerId, stripeAccountId, tokenToAdd)
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        showProgress(false)
                    }

                    override fun onNext(deleteCardResponse: DeleteCardResponse?) {
                        Timber.i("removeCreditCard: onNext: called")
                        if (deleteCardResponse != null) {
                            Timber.i("removed card!", "${deleteCardResponse.card!!.id} deleted")

                            //remove card from local current customer object
                            var indexOfCard = -1
                            // The stored customer is edited here, not currentCustomer, so the
                            // cached field still lists the deleted card until the add response
                            // replaces it.
                            val localCustomer = getCurrentStripeCustomer()

                            // The loop keeps the last index whose id matches. For stored sources
                            // [a, b] and deleted card b, indexOfCard becomes 1.
                            for (index in localCustomer.sources!!.data!!.indices) {
                                val currentCard = localCustomer.sources!!.data!![index]

                                if (currentCard?.id == deleteCardResponse.card!!.id) {
                                    indexOfCard = index
                                }
                            }

                            // -1 means no stored card matched, and then the stored customer is
                            // left untouched. Otherwise, in the example above, removeAt(1) leaves
                            // [a], and that list is saved.
                            if (indexOfCard > -1) {
                                localCustomer.sources!!.data!!.removeAt(indexOfCard)
                                setCurrentStripeCustomer(localCustomer)
                            }
                        } else {
                            Timber.i("Results: The response was null!")
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the callbacks, which call requireView and navigation, from running
        // after the fragment is destroyed.
        sendCardTokenSubscription?.unsubscribe()
        removeCardSubscription?.unsubscribe()
        changeBillTypeSubscription?.unsubscribe()
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         */
        fun newInstance(): AddCardFragment = AddCardFragment()

        /**
         * Hides the soft keyboard using the window token of the given view's root. The view must
         * be non-null.
         */
        fun killKeyboard(context: Context, view: View?) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.rootView.windowToken, 0)
        }
    }
}
