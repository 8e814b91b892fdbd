/*
 * Sets a BaseApp's dispatchingAndroidInjector field from a provider of Activity injectors.
 * injectMembers casts its argument, injectFields takes one value from the provider, and the static
 * setter writes the field.
 */
package com.nortevio.original.common;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class BaseAppMembersInjector implements MembersInjector {
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  public BaseAppMembersInjector(Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // Passing any object that is not a BaseApp throws ClassCastException at this cast.
    injectFields((BaseApp) instance);
  }

  public void injectFields(BaseApp instance) {
    injectActivityInjector(instance, activityInjectorProvider.get());
  }

  public static void injectActivityInjector(
      BaseApp instance, DispatchingAndroidInjector<Activity> activityInjector) {
    instance.dispatchingAndroidInjector = activityInjector;
  }
}
