package com.bratalia.puzzle.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module. The build runs no annotation processor: the hand-written
 * com.bumptech.glide.GeneratedAppGlideModuleImpl and GeneratedRequestManagerFactory stand in for
 * its output.
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
