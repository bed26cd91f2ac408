/*
 * Shows a resource's HTML content in a WebView and sets the screen title to the resource's name.
 * In onViewCreated, the resource is parsed from the "resource" argument, or a placeholder is used
 * when there are no arguments. The content is then loaded and a CustomWebViewClient is attached to
 * the WebView.
 */
package com.cytetor.coworks.ui.fragments.resources

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.ResourcesItem
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.CustomWebViewClient
import timber.log.Timber

class ResourcesDetailTextFragment : BaseFragment() {
    private var resource: ResourcesItem? = null
    private var fragmentTitle: String? = "Resource"

    companion object {
        fun newInstance(): ResourcesDetailTextFragment {
            return ResourcesDetailTextFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.card_resource_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            val bundle: Bundle = arguments!!
            // Expects the resource as a JSON string under the "resource" key, as the other
            // resource detail fragments also do.
            resource = gson.fromJson(bundle.getString("resource"), ResourcesItem::class.java)
        } else {
            resource = ResourcesItem("Example", R.drawable.ic_coffee, ArrayList())
            Timber.e("ResourceDetail: Set fake resource from bundle")
        }
        arguments?.let { fragmentTitle = it.getString("resourceName") }
        // With null content nothing is loaded and the WebView stays blank. The content is passed
        // as HTML labelled UTF-8, taken as it is, so '#' and '%' in it stay text.
        if (resource!!.content != null) {
            // The null base URL and history URL mean that no page address is given for this
            // content.
            requireView().findViewById<WebView>(R.id.textContent).loadDataWithBaseURL(null, resource!!.content, "text/html", "UTF-8", null)
        }
        // The client is set on the same WebView right after the load call.
        requireView().findViewById<WebView>(R.id.textContent).setWebViewClient(CustomWebViewClient())
        (activity as MainActivity).updateTitle(resource!!.name)
    }
}
