/*
 * Extends Glide's RequestOptions so that chained option calls keep the GlideOptions type instead
 * of falling back to the base type. Each with-prefixed method calls the base implementation
 * through super and casts the result. The overrides of the base names forward to those
 * with-methods, so both spellings run the same code. Because each with-method calls super rather
 * than the overridden name, the chain from override to with-method to base ends after one hop
 * instead of recursing. The casts hold only while the base call returns an object whose runtime
 * class is GlideOptions, such as this object or a clone of it.
 */
package com.nortevio.original.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls all return {@code GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  /**
   * Copies the options through the base clone, and the clone override at the end of the class
   * routes here. The cast succeeds only if the base copy keeps the source's runtime class, as a
   * copy built on Object.clone does.
   */
  @CheckResult
  public GlideOptions copyOptions() {
    return (GlideOptions) super.clone();
  }



  /**
   * Merges the settings of another options object into this one through the base apply; the apply
   * override forwards here. Calling apply(o) instead of super.apply(o) would re-enter that
   * override and recurse until the stack overflows.
   */
  @CheckResult
  @NonNull
  public GlideOptions applyOptions(@NonNull BaseRequestOptions<?> o) {
    return (GlideOptions) super.apply(o);
  }



  /**
   * Like the other range annotations in this class (frame at least 0, encode quality 0 to 100,
   * timeout at least 0), this 0.0 to 1.0 bound is checked only by lint. The body passes any float
   * straight to the base method.
   */
  @CheckResult
  @NonNull
  public GlideOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
    return (GlideOptions) super.sizeMultiplier(multiplier);
  }

  /**
   * Takes a drawable resource id, while withPlaceholder takes a Drawable object. Each placeholder
   * override reaches one of these two by its argument type.
   */
  @CheckResult
  @NonNull
  public GlideOptions withPlaceholderRes(@DrawableRes int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  /**
   * Sets width and height separately; withOverride takes a single size argument, and each override
   * overload maps to one of the two.
   */
  @CheckResult
  @NonNull
  public GlideOptions withOverrideSize(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @CheckResult
  @NonNull
  public GlideOptions withFrame(@IntRange(from = 0) long frame) {
    return (GlideOptions) super.frame(frame);
  }

  @CheckResult
  @NonNull
  public GlideOptions withTheme(@Nullable Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @CheckResult
  @NonNull
  public GlideOptions withEncodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @CheckResult
  @NonNull
  public GlideOptions withPlaceholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @CheckResult
  @NonNull
  public GlideOptions withPriority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @CheckResult
  @NonNull
  public GlideOptions withFormat(@NonNull DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @CheckResult
  @NonNull
  public GlideOptions withSignature(@NonNull Key key) {
    return (GlideOptions) super.signature(key);
  }

  /**
   * The type parameter Y ties the value to the option's declared type, so a mismatched value fails
   * to compile through this method.
   */
  @CheckResult
  @NonNull
  public <Y> GlideOptions withOption(@NonNull Option<Y> option, @NonNull Y value) {
    return (GlideOptions) super.set(option, value);
  }

  /**
   * Applies one Bitmap transformation. withTransformations takes several at once, and
   * withOptionalTransform is the optional variant of this call.
   */
  @CheckResult
  @NonNull
  public GlideOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @CheckResult
  @NonNull
  public GlideOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public GlideOptions withDownsample(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @CheckResult
  @NonNull
  public GlideOptions withDecodeClass(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  /**
   * Typed form of the optional transform, taking the resource class the transformation targets.
   * The two-argument optionalTransform override forwards here, while the one-argument override
   * goes to withOptionalTransform.
   */
  @CheckResult
  @NonNull
  public <Y> GlideOptions withOptionalTransformType(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @CheckResult
  @NonNull
  public GlideOptions withUnlimitedSourceGeneratorsPool(boolean enabled) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(enabled);
  }

  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideOptions withTransformations(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transform(transformations);
  }

  @CheckResult
  @NonNull
  public GlideOptions withoutHardwareConfig() {
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @CheckResult
  @NonNull
  public GlideOptions withFallbackRes(@DrawableRes int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  @CheckResult
  @NonNull
  public GlideOptions withFallback(@Nullable Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @CheckResult
  @NonNull
  public GlideOptions withOptionalTransform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @CheckResult
  @NonNull
  public <Y> GlideOptions withTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @CheckResult
  @NonNull
  public GlideOptions withAnimationPool(boolean enabled) {
    return (GlideOptions) super.useAnimationPool(enabled);
  }

  @Deprecated
  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideOptions withTransforms(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transforms(transformations);
  }

  @CheckResult
  @NonNull
  public GlideOptions withOptionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @CheckResult
  @NonNull
  public GlideOptions withErrorRes(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @CheckResult
  @NonNull
  public GlideOptions withError(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @CheckResult
  @NonNull
  public GlideOptions withOnlyRetrieveFromCache(boolean enabled) {
    return (GlideOptions) super.onlyRetrieveFromCache(enabled);
  }

  @CheckResult
  @NonNull
  public GlideOptions withCenterCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @CheckResult
  @NonNull
  public GlideOptions withOverride(int size) {
    return (GlideOptions) super.override(size);
  }

  @CheckResult
  @NonNull
  public GlideOptions withSkipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @CheckResult
  @NonNull
  public GlideOptions withOptionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @CheckResult
  @NonNull
  public GlideOptions withEncodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
    return (GlideOptions) super.encodeQuality(quality);
  }

  @CheckResult
  @NonNull
  public GlideOptions withFitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @CheckResult
  @NonNull
  public GlideOptions withTimeout(@IntRange(from = 0L) int timeoutMs) {
    return (GlideOptions) super.timeout(timeoutMs);
  }

  @CheckResult
  @NonNull
  public GlideOptions withOptionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @CheckResult
  @NonNull
  public GlideOptions withCenterInside() {
    return (GlideOptions) super.centerInside();
  }

  @CheckResult
  @NonNull
  public GlideOptions withOptionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @CheckResult
  @NonNull
  public GlideOptions withCircleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @CheckResult
  @NonNull
  public GlideOptions withDontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @CheckResult
  @NonNull
  public GlideOptions withDontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @NonNull
  public GlideOptions lockOptions() {
    return (GlideOptions) super.lock();
  }

  @NonNull
  public GlideOptions autoCloneOptions() {
    return (GlideOptions) super.autoClone();
  }

  /**
   * The raw BaseRequestOptions parameter matches the erasure of the base method's generic
   * signature. That lets this method override the base one while narrowing the return type to
   * GlideOptions.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideOptions apply(@NonNull BaseRequestOptions options) {
    return applyOptions(options);
  }

  /**
   * Each override from here to the end of the class forwards to a method of this class. To change
   * how an option is applied, edit the with-method, and calls through either name pick up the
   * change.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
    return withSizeMultiplier(multiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions placeholder(@DrawableRes int resourceId) {
    return withPlaceholderRes(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions override(int width, int height) {
    return withOverrideSize(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions frame(@IntRange(from = 0) long frame) {
    return withFrame(frame);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions theme(@Nullable Resources.Theme theme) {
    return withTheme(theme);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return withEncodeFormat(format);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return withPlaceholder(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions priority(@NonNull Priority priority) {
    return withPriority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions format(@NonNull DecodeFormat format) {
    return withFormat(format);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions signature(@NonNull Key key) {
    return withSignature(key);
  }

  /**
   * Raw Option and Object parameters make this an override of the base generic set. The call into
   * the generic withOption is unchecked, so through this entry point a value of the wrong type for
   * its option is not caught at compile time.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideOptions set(@NonNull Option option, @NonNull Object value) {
    return withOption(option, value);
  }

  /**
   * The raw Transformation parameter overrides the base single-argument transform. It is handed to
   * withTransformation, whose parameter is typed for Bitmap.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideOptions transform(@NonNull Transformation transformation) {
    return withTransformation(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return withDiskCacheStrategy(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
    return withDownsample(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions decode(@NonNull Class resourceClass) {
    return withDecodeClass(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalTransform(@NonNull Class resourceClass, @NonNull Transformation transformation) {
    return withOptionalTransformType(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean enabled) {
    return withUnlimitedSourceGeneratorsPool(enabled);
  }

  @SafeVarargs
  @Override
  @CheckResult
  @NonNull
  public final GlideOptions transform(@NonNull Transformation... transformations) {
    return withTransformations(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions disallowHardwareConfig() {
    return withoutHardwareConfig();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions fallback(@DrawableRes int resourceId) {
    return withFallbackRes(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions fallback(@Nullable Drawable drawable) {
    return withFallback(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalTransform(@NonNull Transformation transformation) {
    return withOptionalTransform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions transform(@NonNull Class resourceClass, @NonNull Transformation transformation) {
    return withTransform(resourceClass, transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions useAnimationPool(boolean enabled) {
    return withAnimationPool(enabled);
  }

  @Override
  @Deprecated
  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideOptions transforms(@NonNull Transformation... transformations) {
    return withTransforms(transformations);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions centerCrop() {
    return withCenterCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions error(@DrawableRes int resourceId) {
    return withErrorRes(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions error(@Nullable Drawable drawable) {
    return withError(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions onlyRetrieveFromCache(boolean enabled) {
    return withOnlyRetrieveFromCache(enabled);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions override(int size) {
    return withOverride(size);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions skipMemoryCache(boolean skip) {
    return withSkipMemoryCache(skip);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCenterCrop() {
    return withOptionalCenterCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
    return withEncodeQuality(quality);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions fitCenter() {
    return withFitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions timeout(@IntRange(from = 0L) int timeoutMs) {
    return withTimeout(timeoutMs);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCenterInside() {
    return withOptionalCenterInside();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions centerInside() {
    return withCenterInside();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCircleCrop() {
    return withOptionalCircleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions circleCrop() {
    return withCircleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions dontTransform() {
    return withDontTransform();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions dontAnimate() {
    return withDontAnimate();
  }

  @NonNull
  @Override
  public GlideOptions lock() {
    return lockOptions();
  }

  @NonNull
  @Override
  public GlideOptions autoClone() {
    return autoCloneOptions();
  }

  /**
   * Covariant override of clone that routes to copyOptions, so a clone of a GlideOptions is typed
   * GlideOptions without a cast at the call site.
   */
  @Override
  @CheckResult
  public GlideOptions clone() {
    return copyOptions();
  }
}
