/*
 * Builds a new UiComponent from the given context on each call to buildClient.
 */
package com.nortevio.original.utils

import android.content.Context
import com.nortevio.original.di.module2.UiComponent
import com.nortevio.original.di.module2.UiComponentImpl

object ApiClientProvider {
    fun buildClient(ctx: Context): UiComponent {
        return UiComponentImpl.builder()
            .context(ctx)
            .build()
    }
}
