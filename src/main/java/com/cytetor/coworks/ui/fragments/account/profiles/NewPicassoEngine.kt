/*
 * Image engine for the Matisse picker, backed by the Picasso singleton. The GIF methods reuse the
 * still-image paths, and supportAnimatedGif reports false, so the picker is told that GIFs won't
 * animate.
 */
package com.cytetor.coworks.ui.fragments.account.profiles

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.zhihu.matisse.engine.ImageEngine

/**
 * Loads the image picker's thumbnails and previews with Picasso. Picasso shows GIFs as still
 * images.
 */
class NewPicassoEngine : ImageEngine {

    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        // Thumbnails are square: a resize of 300 gives a 300 by 300 center-cropped tile, with the
        // placeholder shown until loading ends.
        Picasso.get().load(uri).placeholder(placeholder).resize(resize, resize).centerCrop().into(imageView)
    }

    override fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        loadThumbnail(context, resize, placeholder, imageView, uri)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        // Full images keep their aspect ratio inside resizeX by resizeY through centerInside, with
        // no placeholder.
        Picasso.get().load(uri).resize(resizeX, resizeY).centerInside().into(imageView)
    }

    override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        loadImage(context, resizeX, resizeY, imageView, uri)
    }

    override fun supportAnimatedGif(): Boolean = false
}
