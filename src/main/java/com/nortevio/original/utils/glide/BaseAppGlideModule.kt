/*
 * Declares the app's Glide module, from which Glide's annotation processor generates GlideApp.
 */
package com.nortevio.original.utils.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class BaseAppGlideModule : AppGlideModule()
