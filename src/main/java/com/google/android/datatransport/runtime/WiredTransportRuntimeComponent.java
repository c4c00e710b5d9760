/*
 * Builds the transport runtime's dependency graph from one application Context and exposes the
 * event store and TransportRuntime from it. The Builder checks the context and passes it to the
 * private constructor, which runs initialize(). There each field becomes a provider around a
 * generated factory, fed by providers assigned before it. Providers wrapped in DoubleCheck create
 * their object on the first get and return it afterwards, so the executor, backend registry,
 * package name, event store and runtime are shared by everything that depends on them. The
 * unwrapped providers defer to their factory on each get.
 */
package com.google.android.datatransport.runtime;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;

import java.util.concurrent.Executor;

/**
 * Wires the transport runtime. Each instance builds its own provider graph once, in the
 * constructor.
 */
final class WiredTransportRuntimeComponent extends TransportRuntimeComponent {
  /**
   * This is a single executor per component; scheduler, uploader and workInitializer are all given
   * this same provider.
   */
  private javax.inject.Provider<Executor> executor;

  /**
   * Wraps the application Context given to the builder, so every get returns that same object.
   */
  private javax.inject.Provider<Context> context;

  private javax.inject.Provider creationContextFactory;
  private javax.inject.Provider backendRegistry;

  private javax.inject.Provider schemaManager;

  private javax.inject.Provider<String> packageName;
  private javax.inject.Provider<SQLiteEventStore> eventStore;

  private javax.inject.Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig> schedulerConfig;
  private javax.inject.Provider<WorkScheduler> workScheduler;
  private javax.inject.Provider<com.google.android.datatransport.runtime.scheduling.DefaultScheduler> scheduler;
  private javax.inject.Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader> uploader;
  private javax.inject.Provider<WorkInitializer> workInitializer;
  private javax.inject.Provider<TransportRuntime> transportRuntime;

  private WiredTransportRuntimeComponent(Context applicationContextParam) {
    initialize(applicationContextParam);
  }

  /**
   * Each builder from here yields a separate component with its own providers.
   */
  public static TransportRuntimeComponent.Builder builder() {
    return new Builder();
  }

  /**
   * The order is required. Each field is built from fields assigned above it, so moving a line
   * ahead of its inputs passes null.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final Context applicationContextParam) {
    // DoubleCheck makes the factory's executor get created on the first get and reused afterwards.
    executor = com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());

    context = com.google.android.datatransport.runtime.dagger.internal.InstanceFactory.create(applicationContextParam);

    // This provider is left unwrapped, unlike backendRegistry, which wraps it and so asks it for a
    // creation context only when the registry is first built.
    creationContextFactory =
        com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory.create(
            context, com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(), com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create());

    // The registry is built once per component from the context and creationContextFactory, and
    // scheduler and uploader receive that same registry.
    backendRegistry =
        com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(
            com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory.create(
                context, creationContextFactory));

    // The schema manager is reached only through eventStore, which is scoped, so it is requested
    // when the event store is first built.
    schemaManager = SchemaManager_Factory.create(context, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());

    // Scoped, so the package name is derived from the context once per component.
    packageName = com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(context));

    // The same eventStore provider fills several parameters of the workScheduler, scheduler, uploader
    // and workInitializer factories below.
    eventStore =
        com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(
            SQLiteEventStore_Factory.create(
                com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(), com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), schemaManager, packageName));

    // This is an unscoped config built from an event clock, and workScheduler is its only consumer
    // here.
    schedulerConfig = com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory.create(com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create());

    // The raw casts let the one SQLiteEventStore provider fill parameters declared with other
    // provider types; that is why initialize suppresses unchecked and rawtypes warnings.
    workScheduler =
        com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory.create(
            context,
            (javax.inject.Provider) eventStore,
            schedulerConfig,
            com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create());

    // The scheduler is not scoped itself, but transportRuntime, which is scoped, is its only
    // consumer in this graph.
    scheduler =
        com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory.create(
            executor,
            backendRegistry,
            workScheduler,
            (javax.inject.Provider) eventStore,
            (javax.inject.Provider) eventStore);

    // workScheduler is unscoped, so uploader and workInitializer may each obtain their own
    // WorkScheduler object. The event store and executor underneath them remain single instances.
    uploader =
        com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory.create(
            context,
            backendRegistry,
            (javax.inject.Provider) eventStore,
            workScheduler,
            executor,
            (javax.inject.Provider) eventStore,
            com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(),
            com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create(),
            (javax.inject.Provider) eventStore);

    // The workScheduler and executor providers are shared with uploader.
    workInitializer = WorkInitializer_Factory.create(executor, (javax.inject.Provider) eventStore, workScheduler, (javax.inject.Provider) eventStore);

    // This is the last step and it is scoped: every getTransportRuntime call returns the one
    // runtime built from the scheduler, uploader and workInitializer providers above.
    transportRuntime =
        com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(
            TransportRuntime_Factory.create(
                com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(),
                com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create(),
                (javax.inject.Provider) scheduler,
                uploader,
                workInitializer));
  }

  /**
   * Both accessors resolve through their provider on every call.
   */
  @Override
  EventStore getEventStore() {
    // eventStore is scoped, so this returns the same SQLiteEventStore that the scheduler, uploader
    // and workInitializer were given.
    return eventStore.get();
  }

  @Override
  TransportRuntime getTransportRuntime() {
    return transportRuntime.get();
  }

  /**
   * Builder that holds the application context. setApplicationContext() and applicationContext() set
   * it and return the builder for chaining. build() builds the component.
   */
  private static final class Builder implements TransportRuntimeComponent.Builder {
    private Context context;

    @Override
    public TransportRuntimeComponent build() {
      // Throws when build() is called before a context was set, so a component is never wired with
      // a null context.
      com.google.android.datatransport.runtime.dagger.internal.Preconditions.checkBuilderRequirement(context, Context.class);
      return new WiredTransportRuntimeComponent(context);
    }

    @Override
    public TransportRuntimeComponent.Builder setApplicationContext(Context context) {
      applicationContext(context);
      return this;
    }

    public Builder applicationContext(Context context) {
      // A null context is rejected here at the setter, before build() is reached.
      com.google.android.datatransport.runtime.dagger.internal.Preconditions.checkNotNull(context);
      this.context = context;
      return this;
    }
  }
}
