/*
 * Application-wide singleton graph combining the binding, network and app modules with Android
 * injection support. The builder needs the Application and the Context bound before build, and
 * inject fills BaseApp's members.
 */
package com.nortevio.original.di

import android.app.Application
import android.content.Context
import com.nortevio.original.common.BaseApp
import com.nortevio.original.di.module.BindingModule
import com.nortevio.original.di.module2.NetworkModule
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [Injectable::class, BindingModule::class, NetworkModule::class, AppModule::class, AndroidInjectionModule::class])
interface AppComponent {

    @Component.Builder
    interface Builder {

        fun build(): AppComponent

        @BindsInstance
        fun application(application: Application): AppComponent.Builder

        @BindsInstance
        fun context(context: Context): AppComponent.Builder
    }

    fun inject(app: BaseApp)
}
