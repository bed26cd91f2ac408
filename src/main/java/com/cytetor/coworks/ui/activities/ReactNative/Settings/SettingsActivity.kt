package com.cytetor.coworks.ui.activities.ReactNative.Settings

import com.cytetor.coworks.ui.activities.BaseActivity

/**
 * Account settings screens, opened with a ROUTE extra.
 */
class SettingsActivity : BaseActivity()
