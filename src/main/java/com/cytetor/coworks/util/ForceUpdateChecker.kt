package com.cytetor.coworks.util

import android.content.Context
import com.cytetor.coworks.data.core.BaseApplication
import com.cytetor.coworks.ui.activities.BaseActivity
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Asks the API for the oldest app version it still supports and tells the listener, with the store
 * URL, when this build is older. Nothing happens when it is current or the check fails.
 */
class ForceUpdateChecker(private val context: Context, private val onUpdateNeededListener: OnUpdateNeededListener?) {

    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String)
    }

    fun check() {
        (context as BaseActivity).realApiService.getAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ versions ->
                val minimumVersion = versions.get("minimum_version")?.asString ?: return@subscribe
                val storeUrl = versions.get("store_url")?.asString ?: BaseApplication.DEFAULT_STORE_URL
                val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
                if (isOlder(appVersion, minimumVersion)) {
                    onUpdateNeededListener?.onUpdateNeeded(storeUrl)
                }
            }, { Timber.e(it) })
    }

    class Builder(private val context: Context) {
        private var onUpdateNeededListener: OnUpdateNeededListener? = null

        fun onUpdateNeeded(onUpdateNeededListener: OnUpdateNeededListener): Builder {
            this.onUpdateNeededListener = onUpdateNeededListener
            return this
        }

        fun build() = ForceUpdateChecker(context, onUpdateNeededListener)

        fun check() = build().check()
    }

    companion object {
        fun with(context: Context) = Builder(context)

        /** Compares dotted versions part by part as numbers: "1.9.0" is older than "1.29.0". */
        fun isOlder(version: String, minimum: String): Boolean {
            val have = version.split(".").map { it.toIntOrNull() ?: 0 }
            val need = minimum.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(have.size, need.size)) {
                val difference = have.getOrElse(i) { 0 } - need.getOrElse(i) { 0 }
                if (difference != 0) return difference < 0
            }
            return false
        }
    }
}
