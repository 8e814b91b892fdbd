/*
 * Declares a Dagger subcomponent for injecting a LoginAct; its abstract builder, subclassed by the
 * parent component, receives the activity before build is called.
 */
package com.nortevio.original.di;

import com.nortevio.original.ui.login.LoginAct;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = {LoginActModule.LoginActSubcomponent.class})
public abstract class LoginActModule {

    @Subcomponent
    public interface LoginActSubcomponent extends AndroidInjector<LoginAct> {

        @Subcomponent.Builder
        abstract class LoginActSubcomponentBuilder extends AndroidInjector.Builder<LoginAct> {
        }
    }

}
