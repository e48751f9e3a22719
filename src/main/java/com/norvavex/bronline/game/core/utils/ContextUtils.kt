/*
 * Context helpers and the build type, which comes from one setting (R.string.build_type).
 */
package com.norvavex.bronline.game.core.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.norvavex.bronline.R
import com.norvavex.bronline.launcher.App

/**
 * The activity behind this context, unwrapping ContextWrappers; null when there is none.
 */
fun Context.scanForActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.scanForActivity()
    else -> null
}

/**
 * The build type setting, e.g. "debug" or "release".
 */
fun getBuildVariantForStamp(): String =
    App.appComponent().application().getString(R.string.build_type)

/**
 * Every build type but "release" is a non-public (developer) build.
 */
fun isNotPublicBuildType(): Boolean = getBuildVariantForStamp() != "release"
