/*
 * Declares a Dagger subcomponent that injects a HomeAct, with an abstract builder that the parent
 * component subclasses to seed the activity and build.
 */
package com.nortevio.original.di;

import com.nortevio.original.ui.common.HomeAct;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = HomeActModule.HomeActSubcomponent.class)
public abstract class HomeActModule {

    @Subcomponent
    public interface HomeActSubcomponent extends AndroidInjector<HomeAct> {

        @Subcomponent.Builder
        abstract class HomeActSubcomponentBuilder extends AndroidInjector.Builder<HomeAct> {
        }
    }
}
