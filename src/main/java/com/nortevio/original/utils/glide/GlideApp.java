package com.nortevio.original.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point returning the app's own request manager type for a context.
 */
public final class GlideApp {

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // The cast throws ClassCastException unless Glide is set up to hand out GlideRequests for this
    // context.
    return (GlideRequests) Glide.with(context);
  }

}
