package com.bratalia.puzzle.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's annotation processor generates the app's Glide API from this class.
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
