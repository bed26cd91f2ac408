/*
 * Shows a web page inside the fragment's layout. onCreate reads the "URL" and "resourceName"
 * arguments, keeping the URL and passing the name to the host MainActivity's title. onViewCreated
 * runs after it: it adds a scheme to the URL, turns on JavaScript, loads the page and sends
 * downloads to an external ACTION_VIEW intent. When no non-empty URL arrived, it toasts an error
 * instead.
 */
package com.cytetor.coworks.ui.fragments.util

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cytetor.coworks.R
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.toastLong
import timber.log.Timber

class WebviewFragment : BaseFragment() {
    /**
     * Assigned only when arguments exist, so onViewCreated checks isInitialized before reading it.
     */
    lateinit var url: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            url = arguments?.getString("URL", "") ?: ""
            Timber.d("Loading url %s", url)
            activity?.let {
                (it as MainActivity).updateTitle(arguments?.getString("resourceName", "") ?: "")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this::url.isInitialized && url != "") {

            if (!url.contains("http")) {
                url = "https://$url"
            }

            requireView().findViewById<WebView>(R.id.webview).settings?.javaScriptEnabled = true
            requireView().findViewById<WebView>(R.id.webview).loadUrl(url)
            // Downloads are handed off to an external app
            requireView().findViewById<WebView>(R.id.webview).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // This url is the lambda's download address, which shadows the page URL field.
                    data = Uri.parse(url)
                }
                startActivity(intent)
            }
        } else {
            Timber.e("Failed to load url")
            context?.toastLong("Failed to load url!")
        }
    }
}
