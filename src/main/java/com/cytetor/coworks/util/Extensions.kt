package com.cytetor.coworks.util

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.cytetor.coworks.R
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import rx.Subscription

import timber.log.Timber

/**
 * Contains all of the necessary Extension Functions.
 */


//Inflates RecyclerViewItems
fun ViewGroup.inflate(layoutRes: Int) = LayoutInflater
    .from(context)
    .inflate(layoutRes, this, false)


//Image Stuff
fun ImageView.loadUrl(url: String)  {
    Picasso
        .get()
        .load(url)
        .placeholder(R.drawable.gradient_placeholder)
        .into(this)
}

fun AppCompatImageView.loadUrl(url: String)  {
    Picasso
        .get()
        .load(url)
        .placeholder(R.drawable.gradient_placeholder)
        .into(this)
}

fun CircularImageView.loadUrl(url: String)  {
    Picasso
        .get()
        .load(url)
        .placeholder(R.drawable.otto_black_white)
        .into(this)
}

//Sets a drawable resource as the image of the CircularImageView
fun CircularImageView.setDrawbleSrc(drawableRes: Int)  {
    this.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
}

fun ImageView.setDrawbleSrc(drawableRes: Int)  {
    this.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
}



fun Button.setBackgroundDrawable(drawableRes: Int)  {
    this.setBackground(ContextCompat.getDrawable(context, drawableRes))
}


//Sets the border color of the CircularImageView from a color resource
fun CircularImageView.slapBorderColor(color: Int)  {
    this.setBorderColor(ContextCompat.getColor(context, color))
}

fun ProgressBar.changeColor(color: Int) = this.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
fun Button.changeColor(color: Int) = this.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
fun View.backgroundGradientRecolor(color: Int) {
    if (background != null) {
        try {
            val shapeDrawable = background as GradientDrawable
            // mutate() gives this view its own drawable state, so recoloring doesn't change other
            // views that share the same background resource. A background that isn't a
            // GradientDrawable fails the cast above and is only logged.
            shapeDrawable.mutate()
            // Runs from a darker shade (60% of each channel) to the color itself, e.g. red channel
            // 128 becomes round(76.8) = 77.
            shapeDrawable.colors = intArrayOf(color.manipulateColor(0.6f), color)
        } catch (e: Exception) {
            Timber.e(e)
        }
    } else {
        Timber.e("""Background was null in the backgroundGradientRecolor function.""")
    }
}

/**
 * Unsubscribes only if not already unsubscribed.
 */
fun Subscription.safeUnsubscribe() {
    notNull {
        if (!it.isUnsubscribed) {
            it.unsubscribe()
        }
    }
}

//Displays short Toasts
fun Context.toast(message: String) = this.notNull { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }

//Displays long Toasts
fun Context.toastLong(message: String) = this.notNull { Toast.makeText(it, message, Toast.LENGTH_LONG).show()}

//Runs f only when the receiver is not null.
fun <T> T?.notNull(f: (it: T) -> Unit) {
    if (this != null) {
        f(this)
    }
}

//Runs f only when the receiver is not null, "" or a quoted empty string
fun <T> T?.notNullOrEmpty(f: (it: T) -> Unit) {
    // The two string checks only ever match when T is a String. For other types only null is
    // filtered out.
    if (this != null && this != "" && this != "\"\"") {
        f(this)
    }
}

//Runs f and returns true
fun consume(f: () -> Unit): Boolean {
    // Lets a listener that must return "handled" run its body and return true in one expression.
    f()
    return true
}

//Sets Margins From Extension Function
fun View.setMarginExtensionFunction(left: Int, top: Int, right: Int, bottom: Int) {
    // Throws if the parent's layout params don't support margins. Reassigning the params makes the
    // view apply the new margins.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}

//Scales the RGB channels of the color by factor, keeping alpha
fun Int.manipulateColor(factor: Float): Int {
    val a = Color.alpha(this)
    // A factor above 1 brightens the color, and min() caps each channel at 255, e.g. 200 * 1.5 =
    // 300 becomes 255.
    val r = Math.round(Color.red(this) * factor)
    val g = Math.round(Color.green(this) * factor)
    val b = Math.round(Color.blue(this) * factor)
    return Color.argb(a,
        Math.min(r, 255),
        Math.min(g, 255),
        Math.min(b, 255))
}

//Used to Alter the Color of the EditText Cursor
//Uses Reflection
fun EditText.setCursorColor(color: Int) {
    try {
        // Get the original cursor drawable resource
        val cursorDrawableResourceField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
        cursorDrawableResourceField.isAccessible = true
        val cursorDrawableResource = cursorDrawableResourceField.getInt(this)
        // Get the cursor drawable
        val editorField = TextView::class.java.getDeclaredField("mEditor")
        editorField.isAccessible = true
        val editor = editorField.get(this)
        val drawable = ContextCompat.getDrawable(this.context, cursorDrawableResource)
        // Set the color
        drawable!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        // Update the drawable
        val drawables = arrayOf<Drawable>(drawable, drawable)
        // The editor field holds an array of two cursor drawables, and both slots get the same
        // tinted drawable.
        val drawableField = editor.javaClass.getDeclaredField("mCursorDrawable")
        drawableField.isAccessible = true
        drawableField.set(editor, drawables)
    } catch (e: Exception) {
        Timber.i("setCursorColor method error", e)
    }
}

//Quickly sets text from a Date String.
fun TextView.setWithDateString(date: String, format: String = "MM/dd/YY") {
    try {
        // The input must match this ISO-like pattern with milliseconds and offset. On a parse
        // failure the text is left unchanged.
        val dt = DateTime.parse(date, DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ss.SSSZ"))
        this.text = dt.toString(format)
    } catch (e: Exception) {
        Timber.e("Failed to parse date", e)
    }
}


//Quickly sets text from a JodaDateTime object.
fun TextView.setWithDateObject(date: DateTime, format: String = "MM/dd/YY hh:mm aa") {
    try {
        val result = date.toString(format)
        this.text =  result
    } catch (e: Exception) {
        Timber.e("Failed to parse date", e.toString())
    }
}

//Quickly return a string from a JodaDateTime object.
fun DateTime.formatToCoworksDateTimeString(format: String = "MM/dd/YY hh:mm aa"): String {
    try {
        return this.toString(format)
    } catch (e: Exception) {
        Timber.e("Failed to parse date into string", e)
        // Callers get an empty string, not an exception, when formatting fails.
        return ""
    }
}


fun TextView.setTextTruncated(string: String, lengthToTruncate: Int = 100) {
    val toAdd = "..."
    var actualString: String = string
    // Only strings longer than the limit change, e.g. 150 chars gives the first 100 plus "..."
    // (103 chars). Exactly 100 stays as is.
    if (string.length > lengthToTruncate) {
        actualString = actualString.substring(0, lengthToTruncate)
        actualString += toAdd
    }
    this.text = actualString
}
