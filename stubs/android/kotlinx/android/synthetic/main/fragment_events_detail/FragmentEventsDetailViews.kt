// Stand-in for the Kotlin Android Extensions synthetic views of layout fragment_events_detail
// (that compiler plugin ends with Kotlin 1.7): one property per view EventDetail uses, each a
// findViewById of the id of that name in the fragment's view.
package kotlinx.android.synthetic.main.fragment_events_detail

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.cytetor.coworks.R

/**
 * Each access runs findViewById again, and requireView throws while the fragment has no view; the
 * plugin's synthetic properties cache each view they find and give null when there is no view.
 */
val Fragment.participantsRecyclerView: RecyclerView get() = requireView().findViewById(R.id.participantsRecyclerView)
val Fragment.hosted_by_imageview: ImageView get() = requireView().findViewById(R.id.hosted_by_imageview)
val Fragment.eventImageview: ImageView get() = requireView().findViewById(R.id.eventImageview)
val Fragment.name: TextView get() = requireView().findViewById(R.id.name)
val Fragment.descriptionContent: TextView get() = requireView().findViewById(R.id.descriptionContent)
val Fragment.textContent: WebView get() = requireView().findViewById(R.id.textContent)
val Fragment.eventTimeSummary: TextView get() = requireView().findViewById(R.id.eventTimeSummary)
val Fragment.buttonLayout: ConstraintLayout get() = requireView().findViewById(R.id.buttonLayout)
val Fragment.event_join_lottie: LottieAnimationView get() = requireView().findViewById(R.id.event_join_lottie)
val Fragment.event_join_text: TextView get() = requireView().findViewById(R.id.event_join_text)
val Fragment.external_join_constraint: ConstraintLayout get() = requireView().findViewById(R.id.external_join_constraint)
val Fragment.eventLocationTitle: TextView get() = requireView().findViewById(R.id.eventLocationTitle)
val Fragment.links: View get() = requireView().findViewById(R.id.links)
val Fragment.informationLinkContainer: View get() = requireView().findViewById(R.id.informationLinkContainer)
val Fragment.attendeesTitle: TextView get() = requireView().findViewById(R.id.attendeesTitle)
