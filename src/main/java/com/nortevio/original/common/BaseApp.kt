/*
 * Application entry point that builds the dependency graph, hands itself to ContextProvider, and
 * records whether the whole process is in the foreground or background. onCreate fixes the order:
 * component first, then context, then the process-wide lifecycle observer whose callbacks write
 * the state to PreferencesStore.
 */
package com.nortevio.original.common

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.nortevio.original.di.AppComponent
import com.nortevio.original.di.DaggerAppComponent
import com.nortevio.original.utils.ContextProvider
import com.nortevio.original.utils.PreferencesStore
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import javax.inject.Inject

class BaseApp : MultiDexApplication(), LifecycleObserver, HasActivityInjector {

    companion object {
        /**
         * Set once in initDagger; reading it before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var appComponent: AppComponent
    }

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Activity>

    /**
     * Builds the component with this application and its context bound, then fills
     * dispatchingAndroidInjector through inject.
     */
    private fun initDagger() {
        appComponent = DaggerAppComponent.builder().application(this).context(applicationContext).build()
        appComponent.inject(this)
    }

    override fun activityInjector(): AndroidInjector<Activity> = dispatchingAndroidInjector

    /**
     * Process-level start, not per activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        PreferencesStore.saveLifecycleApp("foreground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        PreferencesStore.saveLifecycleApp("background")
    }

    override fun onCreate() {
        super.onCreate()
        initDagger()
        ContextProvider.setContext(this)
        // Registered last, after ContextProvider is set, since the callbacks write through
        // PreferencesStore.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
