/*
 * Builds a second object graph that needs only a Context and injects an ApiService into services,
 * dialogs, fragments, an activity and workers. The builder checks the Context and defaults the
 * NetworkModule. Initialization then chains DoubleCheck-cached providers from Context to
 * OkHttpClient, Retrofit.Builder, Retrofit and ApiService. Every public inject overload forwards
 * to a private helper that sets one ApiService field from that one cached provider. All targets
 * injected through one instance therefore share a single ApiService, separate from the one cached
 * by DaggerAppComponent.
 */
package com.nortevio.original.di.module2;

import android.content.Context;

import com.nortevio.original.services.api.ApiService;
import com.nortevio.original.services.api.TokenAuthenticatorMembersInjector;
import com.nortevio.original.services.api.TokenAuthenticator;
import com.nortevio.original.services.notification.MyFirebaseMessagingService;
import com.nortevio.original.services.notification.MyFirebaseMessagingServiceMembersInjector;
import com.nortevio.original.ui.SelectFacilityBottomDialogFragment;
import com.nortevio.original.ui.SelectFacilityBottomDialogFragmentMembersInjector;
import com.nortevio.original.ui.common.HomeAct;
import com.nortevio.original.ui.common.HomeActMembersInjector;
import com.nortevio.original.ui.common.HomeFragment;
import com.nortevio.original.ui.common.HomeFragmentMembersInjector;
import com.nortevio.original.ui.common.SelectUserDialogFragment;
import com.nortevio.original.ui.common.SelectUserDialogFragmentMembersInjector;
import com.nortevio.original.ui.task.HKListTaskFragment;
import com.nortevio.original.ui.task.HKListTaskFragmentMembersInjector;
import com.nortevio.original.ui.task.ListTaskFragment;
import com.nortevio.original.ui.task.ListTaskFragmentMembersInjector;
import com.nortevio.original.ui.task.PostTaskFragment;
import com.nortevio.original.ui.task.PostTaskFragmentMembersInjector;
import com.nortevio.original.ui.task.ProcessTaskFragment;
import com.nortevio.original.ui.task.ProcessTaskFragmentMembersInjector;
import com.nortevio.original.ui.task.TaskDetailFragment;
import com.nortevio.original.ui.task.TaskDetailFragmentMembersInjector;
import com.nortevio.original.ui.task.makeuproom.MakeUpRoomTaskDetailFragment;
import com.nortevio.original.ui.task.makeuproom.MakeUpRoomTaskDetailFragmentMembersInjector;
import com.nortevio.original.ui.task.reassign.ReassignTaskFragment;
import com.nortevio.original.ui.task.reassign.ReassignTaskFragmentMembersInjector;
import com.nortevio.original.ui.user.ListUserFragment;
import com.nortevio.original.ui.user.ListUserFragmentMembersInjector;
import com.nortevio.original.worker.CreateTaskWorker;
import com.nortevio.original.worker.CreateTaskWorkerMembersInjector;
import com.nortevio.original.worker.UploadImageWorker;
import com.nortevio.original.worker.UploadImageWorkerMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The only state is the five provider fields set in initialize; the inject helpers read
 * apiServiceProvider and nothing else.
 */
public final class UiComponentImpl implements UiComponent {
  /**
   * Wraps the builder's Context; OkHttpClientFactory reads it the first time a client is built.
   */
  private Provider<Context> contextProvider;

  /**
   * Cached by DoubleCheck: the first get builds the client through NetworkModule, and later gets
   * return that same object.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Retrofit.Builder> retrofitBuilderProvider;

  private Provider<Retrofit> retrofitProvider;

  /**
   * Read by every inject helper; the first get on a new component builds the whole chain down to
   * the OkHttpClient.
   */
  private Provider<ApiService> apiServiceProvider;

  /**
   * Private, so instances come only from UiComponentBuilderImpl.build, after its Context check.
   */
  private UiComponentImpl(UiComponentBuilderImpl builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh builder each call. Each built component gets its own provider caches, so two
   * components hand out two different ApiService objects.
   */
  public static UiComponent.Builder builder() {
    return new UiComponentBuilderImpl();
  }

  /**
   * Order is required: each line passes the provider field assigned on the line before it, so
   * swapping two lines would hand a null provider to a factory. No network object is built here;
   * building waits for the first get.
   */
  private void initialize(final UiComponentBuilderImpl builder) {
    this.contextProvider = InstanceFactory.create(builder.context);
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(builder.networkModule, contextProvider));
    this.retrofitBuilderProvider = DoubleCheck.provider(RetrofitBuilderFactory.create(builder.networkModule, okHttpClientProvider));
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(builder.networkModule, retrofitBuilderProvider));
    this.apiServiceProvider = DoubleCheck.provider(ApiServiceFactory.create(builder.networkModule, retrofitProvider));
  }

  /**
   * Like every helper below, this returns its argument, and the public inject method ignores that
   * return value.
   */
  private TokenAuthenticator injectTokenAuthenticator(TokenAuthenticator instance) {
    TokenAuthenticatorMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private MyFirebaseMessagingService injectMyFirebaseMessagingService(
      MyFirebaseMessagingService instance) {
    MyFirebaseMessagingServiceMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private SelectFacilityBottomDialogFragment injectSelectFacilityBottomDialogFragment(
      SelectFacilityBottomDialogFragment instance) {
    SelectFacilityBottomDialogFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  /**
   * HomeAct can also be filled by DaggerAppComponent's HomeAct subcomponent. That path uses the
   * other component's cache, so which ApiService object HomeAct holds depends on which component
   * injected it.
   */
  private HomeAct injectHomeAct(HomeAct instance) {
    HomeActMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private HomeFragment injectHomeFragment(HomeFragment instance) {
    HomeFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private SelectUserDialogFragment injectSelectUserDialogFragment(SelectUserDialogFragment instance) {
    SelectUserDialogFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private HKListTaskFragment injectHKListTaskFragment(HKListTaskFragment instance) {
    HKListTaskFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private ListTaskFragment injectListTaskFragment(ListTaskFragment instance) {
    ListTaskFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private PostTaskFragment injectPostTaskFragment(PostTaskFragment instance) {
    PostTaskFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private ProcessTaskFragment injectProcessTaskFragment(ProcessTaskFragment instance) {
    ProcessTaskFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private TaskDetailFragment injectTaskDetailFragment(TaskDetailFragment instance) {
    TaskDetailFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private MakeUpRoomTaskDetailFragment injectMakeUpRoomTaskDetailFragment(
      MakeUpRoomTaskDetailFragment instance) {
    MakeUpRoomTaskDetailFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private ReassignTaskFragment injectReassignTaskFragment(ReassignTaskFragment instance) {
    ReassignTaskFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private ListUserFragment injectListUserFragment(ListUserFragment instance) {
    ListUserFragmentMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  /**
   * Workers take their ApiService from the same provider as the UI classes.
   */
  private CreateTaskWorker injectCreateTaskWorker(CreateTaskWorker instance) {
    CreateTaskWorkerMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private UploadImageWorker injectUploadImageWorker(UploadImageWorker instance) {
    UploadImageWorkerMembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  /**
   * Java picks among these overloads by the argument's static type at compile time, so the
   * reference's declared type decides which helper runs.
   */
  @Override
  public void inject(TokenAuthenticator tokenAuthenticator) {
    injectTokenAuthenticator(tokenAuthenticator);
  }

  @Override
  public void inject(MyFirebaseMessagingService myFirebaseMessagingService) {
    injectMyFirebaseMessagingService(myFirebaseMessagingService);
  }

  @Override
  public void inject(SelectFacilityBottomDialogFragment selectFacilityBottomDialogFragment) {
    injectSelectFacilityBottomDialogFragment(selectFacilityBottomDialogFragment);
  }

  /**
   * Injecting the same HomeAct again runs the helper again with the same cached ApiService.
   */
  @Override
  public void inject(HomeAct homeAct) {
    injectHomeAct(homeAct);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    injectHomeFragment(homeFragment);
  }

  @Override
  public void inject(SelectUserDialogFragment selectUserDialogFragment) {
    injectSelectUserDialogFragment(selectUserDialogFragment);
  }

  @Override
  public void inject(HKListTaskFragment hkListTaskFragment) {
    injectHKListTaskFragment(hkListTaskFragment);
  }

  @Override
  public void inject(ListTaskFragment listTaskFragment) {
    injectListTaskFragment(listTaskFragment);
  }

  @Override
  public void inject(PostTaskFragment postTaskFragment) {
    injectPostTaskFragment(postTaskFragment);
  }

  @Override
  public void inject(ProcessTaskFragment processTaskFragment) {
    injectProcessTaskFragment(processTaskFragment);
  }

  @Override
  public void inject(TaskDetailFragment taskDetailFragment) {
    injectTaskDetailFragment(taskDetailFragment);
  }

  @Override
  public void inject(MakeUpRoomTaskDetailFragment makeUpRoomTaskDetailFragment) {
    injectMakeUpRoomTaskDetailFragment(makeUpRoomTaskDetailFragment);
  }

  @Override
  public void inject(ReassignTaskFragment reassignTaskFragment) {
    injectReassignTaskFragment(reassignTaskFragment);
  }

  @Override
  public void inject(ListUserFragment listUserFragment) {
    injectListUserFragment(listUserFragment);
  }

  /**
   * Workers go through the same provider as the UI targets, so a worker injected before any UI
   * target is the one that triggers building the network chain.
   */
  @Override
  public void inject(CreateTaskWorker createTaskWorker) {
    injectCreateTaskWorker(createTaskWorker);
  }

  @Override
  public void inject(UploadImageWorker uploadImageWorker) {
    injectUploadImageWorker(uploadImageWorker);
  }

  /**
   * Unlike DaggerAppComponent's builder, this one asks only for a Context; a null argument fails
   * at once in context with NullPointerException.
   */
  private static final class UiComponentBuilderImpl implements UiComponent.Builder {
    private NetworkModule networkModule;

    private Context context;

    private UiComponentBuilderImpl() {
    }

    @Override
    public UiComponentBuilderImpl context(Context context) {
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public UiComponent build() {
      // build creates a default NetworkModule whenever none is present; a missing Context throws
      // IllegalStateException naming android.content.Context.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (context == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
      return new UiComponentImpl(this);
    }
  }
}
