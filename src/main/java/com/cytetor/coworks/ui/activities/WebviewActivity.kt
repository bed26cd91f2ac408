package com.cytetor.coworks.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.cytetor.coworks.R
import com.cytetor.coworks.util.toastLong
import timber.log.Timber

class WebviewActivity : BaseActivity() {


    // data
    lateinit var url: String


    override fun onCreate(savedInstanceState: Bundle?) {
        // super
        super.onCreate(savedInstanceState)
        // setContent
        setContentView(R.layout.fragment_webview)


        // retrieve the url from the intent.
        if (intent != null && intent.extras != null) {
            // A missing key gives "", so url stays uninitialized only when there are no extras,
            // the case the isInitialized check covers.
            url = intent.extras!!.getString("URL") ?: ""
        }

        // ensure the url is set and not empty.
        if (::url.isInitialized && url != "") {
            // modify the protocol of the url
            if (!url.contains("http")) {
                url = "https://" + url
            }

            // support javascript
            findViewById<WebView>(R.id.webview).settings?.javaScriptEnabled = true
            findViewById<WebView>(R.id.webview).loadUrl(url)
            // This lambda's url parameter shadows the field: it is the download's link, not the
            // page link.
            findViewById<WebView>(R.id.webview).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } else {
            Timber.e("Failed to load url")
            applicationContext?.toastLong("Failed to load url!")

        }
    }
}
