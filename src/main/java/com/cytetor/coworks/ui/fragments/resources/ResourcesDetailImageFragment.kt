/*
 * Shows a resource as a carousel of slides, with the text below it following the slide being
 * viewed. onViewCreated parses the resource from the arguments and sets the screen title from its
 * name. It then attaches an image listener and a page listener that both index into
 * resource.slides, and finally sets the page count to the number of slides.
 */
package com.cytetor.coworks.ui.fragments.resources

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.ResourcesItem
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.squareup.picasso.Picasso
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import timber.log.Timber

class ResourcesDetailImageFragment : BaseFragment() {
    private var resource: ResourcesItem? = null

    companion object {
        fun newInstance(): ResourcesDetailImageFragment {
            return ResourcesDetailImageFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.card_resource_images, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            val bundle: Bundle = arguments!!
            // Here the title comes from the parsed resource's name rather than from a
            // "resourceName" argument.
            resource = gson.fromJson(bundle.getString("resource"), ResourcesItem::class.java)
            Timber.i("ResourceDetail: Got resource from bundle" + resource!!.toString())
            (activity as MainActivity).updateTitle(resource!!.name)
        } else {
            // The placeholder has an empty slide list, so the carousel is given zero pages.
            resource = ResourcesItem("Example", R.drawable.ic_coffee, ArrayList())
            Timber.e("Resource was null from bundle.")
        }
        requireView().findViewById<CarouselView>(R.id.carouselView).setFillColor(coworksPreferences.colorPrimaryInt)
        requireView().findViewById<CarouselView>(R.id.carouselView).setImageListener(object : ImageListener {
            // Supplies the image for each page by index; a slide without a photo shows the bundled
            // header drawable instead.
            override fun setImageForPosition(position: Int, imageView: ImageView) {
                if (resource!!.slides.get(position).slidePhoto != null) {
                    Picasso.get().load(resource!!.slides.get(position).slidePhoto.fileUrl).into(imageView)
                } else {
                    Picasso.get().load(R.drawable.white_label_resource_header).into(imageView)
                }
            }
        })
        requireView().findViewById<CarouselView>(R.id.carouselView).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // ViewPager passes the index of the left-most visible page while a swipe is in
            // progress. For example, halfway from page 0 to page 1 the position is 0 and the
            // offset is 0.5, so slide 0's description stays until the swipe passes.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                requireView().findViewById<TextView>(R.id.resourcesContent).text = resource!!.slides.get(position).description
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Called after both listeners are attached; the count equals slides.size, so every
        // position handed to the listeners is a valid index.
        requireView().findViewById<CarouselView>(R.id.carouselView).setPageCount(resource!!.slides.size)
    }
}
