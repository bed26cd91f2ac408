package com.cytetor.coworks.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import org.joda.time.DateTime

/**
 * Plain-argument forms of the extension helpers in Extensions.kt, for callers that pass the
 * receiver as the first argument. Each one hands on to its extension.
 */

fun <T> notNull(value: T?, f: (it: T) -> Unit) = value.notNull(f)

fun <T> notNullOrEmpty(value: T?, f: (it: T) -> Unit) = value.notNullOrEmpty(f)

fun toast(context: Context, message: String) = context.toast(message)

fun toastLong(context: Context, message: String) = context.toastLong(message)

fun backgroundGradientRecolor(view: View, color: Int) = view.backgroundGradientRecolor(color)

fun setMarginExtensionFunction(view: View, left: Int, top: Int, right: Int, bottom: Int) =
    view.setMarginExtensionFunction(left, top, right, bottom)

fun loadUrl(imageView: ImageView, url: String) = imageView.loadUrl(url)

fun formatToCoworksDateTimeString(date: DateTime, format: String): String = date.formatToCoworksDateTimeString(format)
