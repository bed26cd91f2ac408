package com.cytetor.coworks.ui.activities

/**
 * Door unlock through Kisi.
 */
class KisiActivity : BaseActivity()
