/*
 * Shows the current team's invoices in a list and opens a chosen invoice's hosted page in an
 * embedded web view. The adapter made in onCreateView wraps the fragment's own invoices list, so
 * the request started from onActivityCreated refills that same list in place and then tells the
 * adapter to redraw. The request runs on the IO scheduler and delivers on the main thread, which
 * hides the progress bar when it finishes. A row's button click arrives back here with the row
 * position, which indexes that same shared list.
 */
package com.cytetor.coworks.ui.fragments.account.billing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.stripe.Invoice.DataItem
import com.cytetor.coworks.data.models.api.stripe.Invoice.GetInvoicesResponse
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.changeColor
import com.cytetor.coworks.util.listeners.OnRecylerViewButtonClickListener
import com.cytetor.coworks.util.toastLong
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class InvoicesFragment : BaseFragment(), OnRecylerViewButtonClickListener {

    /* BIND VIEWS */
    private lateinit var recyclerView: RecyclerView
    private lateinit var webViewer: WebView
    private lateinit var progressBar: ProgressBar

    /* ADAPTER AND RECYCLER FUEL */
    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var adapter: InvoiceItemRecyclerViewAdapter

    /* DATA */
    var invoices = mutableListOf<DataItem>()

    /* RX */
    private var subscription: Subscription? = null

    /* VIEW LIFECYCLE CALLBACKS */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState : Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_invoices, container, false)

        recyclerView = view.findViewById(R.id.list)

        webViewer = view.findViewById(R.id.invoiceWebViewer)

        progressBar = view.findViewById(R.id.progressBar)

        linearLayoutManager = LinearLayoutManager(activity?.getApplicationContext())

        // mValues is the invoices list itself, not a copy, which is what lets onNext refresh the
        // rows by mutating it.
        adapter = InvoiceItemRecyclerViewAdapter(
                mValues = invoices,
                onRecylerViewButtonClickListener = this,
                color = coworksPreferences.colorPrimaryInt,
                context = context)

        recyclerView.layoutManager = linearLayoutManager

        recyclerView.adapter = adapter




        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar.changeColor(coworksPreferences.colorPrimaryInt)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var currentTeam = getCurrentTeam()
        var currentCommunity = getCurrentCommunity()


        // The request runs only when the team has a customer id; otherwise a toast is shown and
        // the progress bar is never made visible.
        if (currentTeam.stripeCustomerId.isNotEmpty()){
            this.getMyInvoices(stripeCustomerId = currentTeam.stripeCustomerId, stripeAccountId = currentCommunity.stripeAccountId)
        }else{
            context?.toastLong("Looks like there was a problem loading billing. Please contact your manager.")
        }

    }

    override fun onDetach() {
        super.onDetach()
        subscription = null
    }



    /* API REQUESTS */

    private fun getMyInvoices(stripeCustomerId: String, stripeAccountId: String) {
        progressBar.visibility = View.VISIBLE
        // The call is made on the IO scheduler and its results come back on the main thread,
        // because the callbacks touch views.
        subscription = realApiService.getStripeInvoices(stripeCustomerId  = stripeCustomerId,
                stripeAccountId = stripeAccountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetInvoicesResponse>(){
                    override fun onCompleted() {
                        Timber.i("getStripeInvoices onCompleted called")
                        // Rx calls only one of onCompleted or onError, so both of them hide the
                        // progress bar.
                        progressBar.visibility = View.GONE
                    }
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        progressBar.visibility = View.GONE
                    }

                    override fun onNext(invoicesResponse: GetInvoicesResponse?) {

                        Timber.i("getStripeInvoices: onNext: called")

                        // Clearing first makes a new response replace the rows instead of
                        // appending to them; a null response, invoices or data leaves the list
                        // empty.
                        invoices.clear()

                        invoicesResponse?.invoices?.data?.forEach {
                            invoices.add(it)
                        }

                        // A full refresh is used because every item may have changed.
                        recyclerView.adapter?.notifyDataSetChanged()


                    }
                })
    }


    /**
     * pos is used directly as an index into invoices, so it relies on the adapter's rows matching
     * this list one to one; holder is not used.
     */
    override fun <T> onRecyclerViewButtonClicked(holder: T, pos: Int) {

        webViewer.visibility = View.VISIBLE

        // JavaScript is turned on before the hosted invoice page is loaded.
        webViewer.settings.javaScriptEnabled = true

        val item = invoices[pos]
        val url = item?.hostedInvoiceUrl

        webViewer.loadUrl(url!!)

        // Hand file downloads from the invoice page over to an external viewer
        webViewer.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val i = Intent(Intent.ACTION_VIEW)
            // The url here is the download's own address, which hides the outer invoice url; each
            // click sets a new listener that replaces the previous one.
            i.data = Uri.parse(url)
            startActivity(i)
        })
    }

}
