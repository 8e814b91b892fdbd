/*
 * Module listed in AppComponent that declares no bindings.
 */
package com.nortevio.original.di

import dagger.Module

@Module
abstract class AppModule
