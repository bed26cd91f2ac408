/*
 * Top-level helpers decide how an event's join button looks and behaves for the current user,
 * working from a Booking. updateJoinButtonState and allowJoinClick test the same conditions in the
 * same order: event ended, join deadline passed, user attending, external registration link, event
 * full, otherwise open. The first condition that matches decides the outcome, so the two should be
 * kept in step. animateCheckMark plays the check-mark animation once attendance is known, and
 * isLinkValid is the external-link test both state functions rely on.
 */
package com.cytetor.coworks.ui.fragments.events

import android.content.Context
import android.graphics.ColorFilter
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.util.notNullOrEmpty

import org.joda.time.DateTime

import timber.log.Timber

/**
 * Every view argument is nullable and each change uses a safe call, so missing views are skipped.
 * Because the first matching branch wins, an ended event hides the button even when the user is
 * attending.
 */
fun updateJoinButtonState(context: Context?,event: Booking, buttonLayout: ConstraintLayout?, eventJoinLottie: LottieAnimationView?, eventJoinLabelTV: TextView?,
                          externalJoinConstraint: ConstraintLayout?, primaryColor: Int, currentUser: UserThicck) {
    when {
        event.endTimeObject.let { it != null && it.toDateTime().isBeforeNow } -> {
            buttonLayout?.visibility = View.GONE
        }
        // The deadline is passed through DateTime(...) before comparing with now. A past deadline
        // shows plain "Closed" text with the background cleared.
        event.attendeeJoinDeadline.let { it != null && DateTime(it).toDateTime().isBeforeNow } -> {
            buttonLayout?.visibility = View.VISIBLE
            buttonLayout?.background = null
            eventJoinLottie?.visibility = View.GONE
            externalJoinConstraint?.visibility = View.GONE
            eventJoinLabelTV?.text = "Closed"
            eventJoinLabelTV?.visibility = View.VISIBLE
        }
        event.amIAttending(currentUser.id) -> {
            buttonLayout?.visibility = View.VISIBLE
            context?.let { buttonLayout?.background = ContextCompat.getDrawable(it,
                R.drawable.event_joined_button_unselected) }
            eventJoinLabelTV?.visibility = View.GONE
            externalJoinConstraint?.visibility = View.GONE
            // Progress 1f shows the animation's final frame, the checked state, without playing
            // it. KeyPath("**") matches every layer, so the whole animation is tinted with
            // primaryColor.
            eventJoinLottie?.progress = 1f
            eventJoinLottie?.visibility = View.VISIBLE
            eventJoinLottie?.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                object : SimpleLottieValueCallback<ColorFilter> {
                    override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
                        return SimpleColorFilter(primaryColor)
                    }
                })
        }
        // A usable external registration link replaces the Lottie view and the label with
        // externalJoinConstraint.
        isLinkValid(event.externalRegistrationUrl) -> {
            buttonLayout?.visibility = View.VISIBLE
            context?.let { buttonLayout?.background = ContextCompat.getDrawable(it,
                R.drawable.event_joined_button_unselected) }
            eventJoinLottie?.visibility = View.GONE
            externalJoinConstraint?.visibility = View.VISIBLE
            eventJoinLabelTV?.visibility = View.GONE
        }
        (event.attendeeMax > 0 && event.attendees.size >= event.attendeeMax) -> {
            buttonLayout?.visibility = View.VISIBLE
            buttonLayout?.background = null
            eventJoinLottie?.visibility = View.GONE
            externalJoinConstraint?.visibility = View.GONE
            eventJoinLabelTV?.text = "Full"
            eventJoinLabelTV?.visibility = View.VISIBLE
        }
        else -> {
            Timber.i(event.toString())
            buttonLayout?.visibility = View.VISIBLE
            context?.let { buttonLayout?.background = ContextCompat.getDrawable(it,
                R.drawable.event_joined_button_unselected) }
            externalJoinConstraint?.visibility = View.GONE
            eventJoinLabelTV?.visibility = View.VISIBLE
            eventJoinLabelTV?.text = "Join"
            eventJoinLottie?.visibility = View.VISIBLE
            // Progress 0f resets the animation to its first, unchecked frame. The tint is applied
            // the same way as in the attending case.
            eventJoinLottie?.progress = 0f
            eventJoinLottie?.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                object : SimpleLottieValueCallback<ColorFilter> {
                    override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
                        return SimpleColorFilter(primaryColor)
                    }
                })
        }
    }
}

/**
 * The result follows the same branch order as updateJoinButtonState. Ended events and events past
 * their deadline refuse clicks, and every other case except a full event allows them.
 */
fun allowJoinClick(event: Booking, currentUser: UserThicck): Boolean {
    when {
        event.endTimeObject.let { it != null && it.toDateTime().isBeforeNow } -> {
            return false
        }
        event.attendeeJoinDeadline.let { it != null && DateTime(it).toDateTime().isBeforeNow } -> {
            return false
        }
        event.amIAttending(currentUser.id) -> {
            return true
        }
        isLinkValid(event.externalRegistrationUrl) -> {
            return true
        }
        (event.attendeeMax > 0 && event.attendees.size >= event.attendeeMax) -> {
            return event.amIAttending(currentUser.id)
        }
        else -> {
            return true
        }
    }
}

/**
 * The label and the animation swap visibility. The check mark plays only when the current user is
 * among the attendees.
 */
fun animateCheckMark(event: Booking, eventJoinLottie: LottieAnimationView?, eventJoinLabelTV: TextView?, currentUser: UserThicck) {
    event.notNullOrEmpty {
        if (event.amIAttending(currentUser.id)) {
            eventJoinLottie?.visibility = View.VISIBLE
            eventJoinLabelTV?.visibility = View.GONE
            eventJoinLottie?.playAnimation()
        } else  {
            eventJoinLottie?.visibility = View.GONE
            eventJoinLabelTV?.visibility = View.VISIBLE
        }
    }
}

fun isLinkValid(link: String?): Boolean {
    if (link != null && link != "") {
        if (link.contains("www") || link.contains("http")) {
            return true
        }
    }
    return false
}
