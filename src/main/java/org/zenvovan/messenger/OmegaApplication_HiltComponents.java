/*
 * Defines the Dagger component tree for the application: one root singleton component and seven
 * subcomponents, each tied to a Hilt scope. Parent and child are linked only through the small
 * builder modules at the end, because a component that lists a builder module becomes the parent
 * of the subcomponent that module names. Traced through the lists, SingletonC owns
 * ActivityRetainedC and ServiceC, ActivityRetainedC owns ActivityC and ViewModelC, ActivityC owns
 * FragmentC and ViewC, and FragmentC owns ViewWithFragmentC. Bindings flow downward, so a child
 * can use anything its ancestors provide.
 */
package org.zenvovan.messenger;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

import org.zenvovan.messenger.core.crypto.CryptoModule;
import org.zenvovan.messenger.core.db.DatabaseModule;
import org.zenvovan.messenger.core.network.DaemonModule;
import org.zenvovan.messenger.core.network.NetworkBindingsModule;
import org.zenvovan.messenger.core.network.NetworkModule;
import org.zenvovan.messenger.core.network.auth.GatewayAuthModule;
import org.zenvovan.messenger.di.AppModule;
import org.zenvovan.messenger.di.ThemeModule;
import org.zenvovan.messenger.feature.messaging.engine.InboxSyncWorker_HiltModule;
import org.zenvovan.messenger.feature.messaging.engine.MessagingDaoModule;
import org.zenvovan.messenger.feature.messaging.engine.MessagingModule;
import org.zenvovan.messenger.feature.messaging.engine.OutboxWorker_HiltModule;
import org.zenvovan.messenger.feature.messaging.topic.TopicMessagingViewModel_HiltModules;
import org.zenvovan.messenger.feature.rooms.RoomsViewModel_HiltModules;
import org.zenvovan.messenger.feature.trollbox.TrollboxModule;
import org.zenvovan.messenger.feature.trollbox.TrollboxViewModel_HiltModules;
import org.zenvovan.messenger.service.chat.ActiveChatService_GeneratedInjector;
import org.zenvovan.messenger.ui.directory.DirectoryViewModel_HiltModules;
import org.zenvovan.messenger.ui.dm.DMViewModel_HiltModules;
import org.zenvovan.messenger.ui.marketplace.MarketplaceViewModel_HiltModules;
import org.zenvovan.messenger.ui.settings.ConnectionViewModel_HiltModules;
import org.zenvovan.messenger.ui.startup.AccessModeViewModel_HiltModules;

/**
 * Serves only as a namespace for the nested component types and modules.
 */
public final class OmegaApplication_HiltComponents {
  /**
   * Private and empty so the holder can never be instantiated.
   */
  private OmegaApplication_HiltComponents() {
  }

  /**
   * Leaf of the tree, created through FragmentC's builder, so views built here can reach
   * fragment-scoped bindings; it installs no modules of its own.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Each nested Builder like this one is the concrete type that the matching builder module at
     * the end binds to its generic Hilt builder interface; renaming or removing it breaks that
     * binding.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installing ViewWithFragmentCBuilderModule makes ViewWithFragmentC a child of this component;
   * the entry points let Hilt's managers fetch the view-model factories and that child's builder
   * from a fragment's component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Created from ActivityC rather than FragmentC, so these views see activity bindings but none
   * scoped to a fragment; it shares ViewScoped with ViewWithFragmentC, yet each subcomponent
   * instance keeps its own scoped objects.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule contributes one of eight view models, and the HiltViewModelFactory module
   * exposes them through the factory entry point; each of the eight also has its KeyModule in
   * ActivityRetainedC, so adding or removing one means editing both lists.
   */
  @Subcomponent(
      modules = {
          AccessModeViewModel_HiltModules.BindsModule.class,
          ConnectionViewModel_HiltModules.BindsModule.class,
          DMViewModel_HiltModules.BindsModule.class,
          DirectoryViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MarketplaceViewModel_HiltModules.BindsModule.class,
          RoomsViewModel_HiltModules.BindsModule.class,
          TopicMessagingViewModel_HiltModules.BindsModule.class,
          TrollboxViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC and, through its builder modules, parent of FragmentC and ViewC;
   * because it extends MainActivity_GeneratedInjector, MainActivity is injected here, so
   * ThemeManager must be reachable from this component or an ancestor.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent,
      MainActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Survives configuration changes, so bindings scoped here outlive any single ActivityC. It owns
   * both ActivityC and ViewModelC, which makes view models siblings of the activity component,
   * unable to reach its activity-scoped bindings; the lifecycle and SavedStateHandle wrapper
   * modules serve those children.
   */
  @Subcomponent(
      modules = {
          AccessModeViewModel_HiltModules.KeyModule.class,
          ConnectionViewModel_HiltModules.KeyModule.class,
          DMViewModel_HiltModules.KeyModule.class,
          DirectoryViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          MarketplaceViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          RoomsViewModel_HiltModules.KeyModule.class,
          TopicMessagingViewModel_HiltModules.KeyModule.class,
          TrollboxViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Direct child of SingletonC with no modules of its own, so whatever ActiveChatService receives
   * through the extended injector comes from the root's modules or from what Hilt itself binds for
   * a service component.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent,
      ActiveChatService_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root component whose modules hold all application-wide bindings, including the worker factory
   * module and the two worker HiltModules that HiltWorkerFactory draws on. Both Singleton
   * annotations are present so bindings marked with either the jakarta or the javax variant match
   * this scope, and extending OmegaApplication_GeneratedInjector means the application object is
   * injected from here.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          CryptoModule.class,
          DaemonModule.class,
          DatabaseModule.class,
          GatewayAuthModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          InboxSyncWorker_HiltModule.class,
          MessagingDaoModule.class,
          MessagingModule.class,
          NetworkBindingsModule.class,
          NetworkModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          OutboxWorker_HiltModule.class,
          ThemeModule.class,
          TrollboxModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent, OmegaApplication_GeneratedInjector {
  }

  /**
   * Listing ViewWithFragmentC under subcomponents makes it a child of whichever component installs
   * this module, here FragmentC.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Maps the concrete builder to Hilt's generic builder type, which the component managers
     * request when creating the child.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, making FragmentC its child.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, making ViewC its child.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so view models get their component from the retained level,
   * not from ActivityC.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, making ActivityC its child.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, making ActivityRetainedC a direct child of the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, making ServiceC a direct child of the root.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * SingletonC exposes this generic builder through ServiceComponentBuilderEntryPoint, which is
     * how ServiceComponentManager creates ServiceC.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
