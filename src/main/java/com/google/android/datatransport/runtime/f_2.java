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
final class f_2 extends TransportRuntimeComponent {
  private javax.inject.Provider<Executor> executor;

  private javax.inject.Provider<Context> context;

  private javax.inject.Provider backendRegistry;
  private javax.inject.Provider backendFactory;

  private javax.inject.Provider schemaManager;

  private javax.inject.Provider<String> packageName;
  private javax.inject.Provider<SQLiteEventStore> eventStore;

  private javax.inject.Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig> workScheduler;
  private javax.inject.Provider<WorkScheduler> synchronizer;
  private javax.inject.Provider<com.google.android.datatransport.runtime.scheduling.DefaultScheduler> uploader;
  private javax.inject.Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader> jobScheduling;
  private javax.inject.Provider<WorkInitializer> jobInfo;
  private javax.inject.Provider<TransportRuntime> transportRuntime;

  private f_2(Context applicationContextParam) {
    initialize(applicationContextParam);
  }

  /**
   * Each builder from here yields a separate component with its own providers.
   */
  public static TransportRuntimeComponent.Builder h() {
    return new b_2();
  }

  /**
   * The order is required. Each field is built from fields assigned above it, so moving a line
   * ahead of its inputs passes null.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final Context applicationContextParam) {
    executor = com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());

    context = com.google.android.datatransport.runtime.dagger.internal.InstanceFactory.create(applicationContextParam);

    backendRegistry =
        com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory.create(
            context, com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(), com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create());

    backendFactory =
        com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(
            com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory.create(
                context, (com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory) backendRegistry));

    schemaManager = SchemaManager_Factory.create(context, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());

    packageName = com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(context));

    // The same eventStore provider fills several parameters of the uploader, scheduler and jobInfo
    // factories below.
    eventStore =
        com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(
            SQLiteEventStore_Factory.create(
                com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(), com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), schemaManager, packageName));

    workScheduler = com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory.create(com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create());

    synchronizer =
        com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory.create(
            context,
            (javax.inject.Provider) eventStore,
            (com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory) workScheduler,
            com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create());

    uploader =
        com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory.create(
            executor,
            backendFactory,
            (com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory) synchronizer,
            (javax.inject.Provider) eventStore,
            (javax.inject.Provider) eventStore);

    jobScheduling =
        com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory.create(
            context,
            backendFactory,
            (javax.inject.Provider) eventStore,
            synchronizer,
            executor,
            (javax.inject.Provider) eventStore,
            com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(),
            com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create(),
            (javax.inject.Provider) eventStore);

    // The synchronizer and executor are shared with jobScheduling, so both see the same instances.
    jobInfo = WorkInitializer_Factory.create(executor, (javax.inject.Provider) eventStore, synchronizer, (javax.inject.Provider) eventStore);

    transportRuntime =
        com.google.android.datatransport.runtime.dagger.internal.DoubleCheck.provider(
            TransportRuntime_Factory.create(
                com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory.create(),
                com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory.create(),
                (javax.inject.Provider) uploader,
                jobScheduling,
                jobInfo));
  }

  /**
   * Both accessors resolve through their provider on every call.
   */
  @Override
  EventStore getEventStore() {
    return eventStore.get();
  }

  @Override
  TransportRuntime getTransportRuntime() {
    return transportRuntime.get();
  }

  /**
   * Builder that holds the application context. b() and c() set it and return the builder for
   * chaining. a() builds the component.
   */
  private static final class b_2 implements TransportRuntimeComponent.Builder {
    private Context context;

    @Override
    public TransportRuntimeComponent build() {
      com.google.android.datatransport.runtime.dagger.internal.Preconditions.checkBuilderRequirement(context, Context.class);
      return new f_2(context);
    }

    @Override
    public TransportRuntimeComponent.Builder setApplicationContext(Context context) {
      c(context);
      return this;
    }

    public b_2 c(Context context) {
      com.google.android.datatransport.runtime.dagger.internal.Preconditions.checkNotNull(context);
      this.context = context;
      return this;
    }
  }
}
