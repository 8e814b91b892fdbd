/*
 * Module included in AppComponent that declares no bindings.
 */
package com.nortevio.original.di.module

import dagger.Module

@Module
abstract class BindingModule
