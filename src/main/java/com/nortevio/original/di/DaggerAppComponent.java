/*
 * Builds the app-wide Dagger object graph and injects the application and its two activities from
 * it. A builder collects the Application and Context. Initialization then chains providers from
 * Context to OkHttpClient, Retrofit.Builder, Retrofit and ApiService, each cached by DoubleCheck.
 * ApiService backs the LoginViewModel entry in a class-keyed map that the ViewModelFactory reads.
 * Injecting BaseApp gives it a dispatching injector that maps LoginAct and HomeAct to per-activity
 * subcomponent builders. Those builders seed the activity and then fill its fields from this
 * component's shared providers.
 */
package com.nortevio.original.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.nortevio.original.common.BaseApp;
import com.nortevio.original.common.BaseAppMembersInjector;
import com.nortevio.original.di.module2.ApiServiceFactory;
import com.nortevio.original.di.module2.NetworkModule;
import com.nortevio.original.di.module2.OkHttpClientFactory;
import com.nortevio.original.di.module2.RetrofitBuilderFactory;
import com.nortevio.original.di.module2.RetrofitFactory;
import com.nortevio.original.services.api.ApiService;
import com.nortevio.original.ui.common.HomeAct;
import com.nortevio.original.ui.common.HomeActMembersInjector;
import com.nortevio.original.ui.login.LoginAct;
import com.nortevio.original.ui.login.LoginActMembersInjector;
import com.nortevio.original.ui.login.LoginViewModel;
import com.nortevio.original.ui.login.LoginViewModelFactory;
import com.nortevio.original.utils.ViewModelFactory;
import com.nortevio.original.utils.ViewModelFactoryFactory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Providers are kept as fields so the non-static inner subcomponent classes read the same cached
 * instances as the outer component.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each get returns a new, unseeded HomeAct subcomponent builder; nothing is cached, so every
   * HomeAct injection starts from a fresh builder.
   */
  private Provider<HomeActModule.HomeActSubcomponent.HomeActSubcomponentBuilder> homeActBuilderProvider;

  private Provider<LoginActModule.LoginActSubcomponent.LoginActSubcomponentBuilder> loginActBuilderProvider;

  private Provider<Context> contextProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Retrofit.Builder> retrofitBuilderProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<ApiService> apiServiceProvider;

  /**
   * Not wrapped in DoubleCheck, so this component adds no caching for LoginViewModel, unlike the
   * network providers above it.
   */
  private LoginViewModelFactory loginViewModelProvider;

  /**
   * Maps each ViewModel class to the provider that makes it; built with a single entry, for
   * LoginViewModel.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfViewModelAndProviderOfViewModelProvider;

  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Private, so instances come only from builder().build(), which has already checked the required
   * inputs.
   */
  private DaggerAppComponent(AppComponentBuilder builder) {
    initialize(builder);
  }

  public static AppComponent.Builder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Order matters: each create call captures the provider field assigned just before it, so moving
   * a line above its dependency would pass null into that factory. Nothing network-related is
   * built here. The first apiServiceProvider.get() walks down to Context and builds OkHttpClient,
   * Retrofit.Builder, Retrofit and ApiService once; every later get returns those cached objects.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder builder) {
    this.homeActBuilderProvider = new Provider<HomeActModule.HomeActSubcomponent.HomeActSubcomponentBuilder>() {
      @Override
      public HomeActModule.HomeActSubcomponent.HomeActSubcomponentBuilder get() {
        return new HomeActSubcomponentBuilderImpl();
      }
    };
    this.loginActBuilderProvider = new Provider<LoginActModule.LoginActSubcomponent.LoginActSubcomponentBuilder>() {
      @Override
      public LoginActModule.LoginActSubcomponent.LoginActSubcomponentBuilder get() {
        return new LoginActSubcomponentBuilderImpl();
      }
    };
    // InstanceFactory wraps the Context the builder already checked, so every get returns that
    // same object.
    this.contextProvider = InstanceFactory.create(builder.context);
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(builder.networkModule, contextProvider));
    this.retrofitBuilderProvider = DoubleCheck.provider(RetrofitBuilderFactory.create(builder.networkModule, okHttpClientProvider));
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(builder.networkModule, retrofitBuilderProvider));
    this.apiServiceProvider = DoubleCheck.provider(ApiServiceFactory.create(builder.networkModule, retrofitProvider));
    this.loginViewModelProvider = LoginViewModelFactory.create(apiServiceProvider);
    // The raw Provider cast lets the LoginViewModel provider fill a Provider<ViewModel> slot; the
    // size hint of 1 matches the single put.
    this.mapOfClassOfViewModelAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1)      .put(LoginViewModel.class, (Provider) loginViewModelProvider)      .build();
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryFactory.create(mapOfClassOfViewModelAndProviderOfViewModelProvider));
  }

  /**
   * Each call builds a new dispatching injector and a new class map, though the builder providers
   * inside the map are the shared fields.
   */
  private BaseApp injectBaseApp(BaseApp instance) {
    BaseAppMembersInjector.injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  /**
   * Keys are Activity classes and values are subcomponent builder providers, cast raw to fit the
   * AndroidInjector.Factory value type; an activity other than LoginAct or HomeAct has no entry
   * here to dispatch to.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> getMapOfClassOfAndProviderOfFactoryOf() {
    return MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(2)
        .put(LoginAct.class, (Provider) loginActBuilderProvider)
        .put(HomeAct.class, (Provider) homeActBuilderProvider)
        .build();
  }

  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.<Activity>newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf());
  }

  /**
   * The only public injection method; activities are reached indirectly through the dispatching
   * injector it sets on BaseApp.
   */
  @Override
  public void inject(BaseApp baseApp) {
    injectBaseApp(baseApp);
  }

  /**
   * Collects the inputs for one component. Both setters reject null at once with
   * NullPointerException through checkNotNull, and build reports any input that was never set.
   */
  private static final class AppComponentBuilder implements AppComponent.Builder {
    private NetworkModule networkModule;

    private Application application;

    private Context context;

    private AppComponentBuilder() {
    }

    @Override
    public AppComponentBuilder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponentBuilder context(Context context) {
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public AppComponent build() {
      // networkModule is optional and falls back to a fresh NetworkModule, while application and
      // context are mandatory. For example, calling context(...) but not application(...) makes
      // build throw IllegalStateException naming android.app.Application.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      if (context == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
  }

  /**
   * Non-static so the built subcomponent can reach the outer providers.
   * AndroidInjector.Builder.create calls seedInstance with the activity and then build; calling
   * build without a seed throws IllegalStateException.
   */
  private final class LoginActSubcomponentBuilderImpl extends LoginActModule.LoginActSubcomponent.LoginActSubcomponentBuilder {
    private LoginAct loginAct;

    @Override
    public void seedInstance(LoginAct instance) {
      this.loginAct = Preconditions.checkNotNull(instance);
    }

    @Override
    public LoginActModule.LoginActSubcomponent build() {
      if (loginAct == null) {
        throw new IllegalStateException(LoginAct.class.getCanonicalName() + " must be set");
      }
      return new LoginActSubcomponentImpl(this);
    }
  }

  /**
   * The constructor keeps nothing from its builder, so the seeded LoginAct is not held once build
   * returns.
   */
  private final class LoginActSubcomponentImpl implements LoginActModule.LoginActSubcomponent {


    private LoginActSubcomponentImpl(LoginActSubcomponentBuilderImpl builder) {


    }

    @Override
    public void inject(LoginAct arg0) {
      injectLoginAct(arg0);
    }

    /**
     * Fetches the component-wide cached ViewModelFactory, so every LoginAct injected here gets the
     * same factory object.
     */
    private LoginAct injectLoginAct(LoginAct instance) {
      LoginActMembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }
  }

  /**
   * Works like the LoginAct builder: seedInstance stores a non-null HomeAct, and build throws
   * IllegalStateException if none was stored.
   */
  private final class HomeActSubcomponentBuilderImpl extends HomeActModule.HomeActSubcomponent.HomeActSubcomponentBuilder {
    private HomeAct homeAct;

    @Override
    public void seedInstance(HomeAct instance) {
      this.homeAct = Preconditions.checkNotNull(instance);
    }

    @Override
    public HomeActModule.HomeActSubcomponent build() {
      if (homeAct == null) {
        throw new IllegalStateException(HomeAct.class.getCanonicalName() + " must be set");
      }
      return new HomeActSubcomponentImpl(this);
    }
  }

  private final class HomeActSubcomponentImpl implements HomeActModule.HomeActSubcomponent {


    private HomeActSubcomponentImpl(HomeActSubcomponentBuilderImpl builder) {

    }

    @Override
    public void inject(HomeAct arg0) {
      injectHomeAct(arg0);
    }

    /**
     * HomeAct gets this component's single cached ApiService, the same object that feeds
     * LoginViewModel.
     */
    private HomeAct injectHomeAct(HomeAct instance) {
      HomeActMembersInjector.injectApiService(instance, apiServiceProvider.get());
      return instance;
    }
  }
}
