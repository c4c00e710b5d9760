package d.b.a.a.i;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.w;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.x;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.y;

import d.b.a.a.i.a0.j.j0;
import d.b.a.a.i.a0.j.m0;
import d.b.a.a.i.a0.j.n0;
import d.b.a.a.i.a0.j.o0;
import d.b.a.a.i.a0.j.p0;
import d.b.a.a.i.a0.j.r0;
import d.b.a.a.i.a0.j.s0;
import d.b.a.a.i.a0.j.u0;

import java.util.concurrent.Executor;

/**
 * Wires the transport runtime. Each instance builds its own provider graph once, in the
 * constructor.
 */
final class f_2 extends u {
  private e.a.a<Executor> executor;

  private e.a.a<Context> context;

  private e.a.a backendRegistry;
  private e.a.a backendFactory;

  private e.a.a schemaManager;

  private e.a.a<String> packageName;
  private e.a.a<r0> eventStore;

  private e.a.a<com.google.android.datatransport.runtime.scheduling.jobscheduling.t> workScheduler;
  private e.a.a<y> synchronizer;
  private e.a.a<d.b.a.a.i.a0.c_2> uploader;
  private e.a.a<com.google.android.datatransport.runtime.scheduling.jobscheduling.u> jobScheduling;
  private e.a.a<w> jobInfo;
  private e.a.a<t> transportRuntime;

  private f_2(Context applicationContextParam) {
    initialize(applicationContextParam);
  }

  /**
   * Each builder from here yields a separate component with its own providers.
   */
  public static u.a h() {
    return new b_2();
  }

  /**
   * The order is required. Each field is built from fields assigned above it, so moving a line
   * ahead of its inputs passes null.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final Context applicationContextParam) {
    executor = d.b.a.a.i.w.a.a.a(l.a());

    context = d.b.a.a.i.w.a.c_2.a(applicationContextParam);

    backendRegistry =
        com.google.android.datatransport.runtime.backends.j.a(
            context, d.b.a.a.i.c0.c_2.a(), d.b.a.a.i.c0.d_2.a());

    backendFactory =
        d.b.a.a.i.w.a.a.a(
            com.google.android.datatransport.runtime.backends.l.a(
                context, (com.google.android.datatransport.runtime.backends.j) backendRegistry));

    schemaManager = u0.a(context, m0.a(), o0.a());

    packageName = d.b.a.a.i.w.a.a.a(n0.a(context));

    // The same eventStore provider fills several parameters of the uploader, scheduler and jobInfo
    // factories below.
    eventStore =
        d.b.a.a.i.w.a.a.a(
            s0.a(
                d.b.a.a.i.c0.c_2.a(), d.b.a.a.i.c0.d_2.a(), p0.a(), schemaManager, packageName));

    workScheduler = d.b.a.a.i.a0.g_2.b(d.b.a.a.i.c0.c_2.a());

    synchronizer =
        d.b.a.a.i.a0.i.a(
            context,
            (e.a.a) eventStore,
            (d.b.a.a.i.a0.g_2) workScheduler,
            d.b.a.a.i.c0.d_2.a());

    uploader =
        d.b.a.a.i.a0.d_2.a(
            executor,
            backendFactory,
            (d.b.a.a.i.a0.i) synchronizer,
            (e.a.a) eventStore,
            (e.a.a) eventStore);

    jobScheduling =
        com.google.android.datatransport.runtime.scheduling.jobscheduling.v.a(
            context,
            backendFactory,
            (e.a.a) eventStore,
            synchronizer,
            executor,
            (e.a.a) eventStore,
            d.b.a.a.i.c0.c_2.a(),
            d.b.a.a.i.c0.d_2.a(),
            (e.a.a) eventStore);

    // The synchronizer and executor are shared with jobScheduling, so both see the same instances.
    jobInfo = x.a(executor, (e.a.a) eventStore, synchronizer, (e.a.a) eventStore);

    transportRuntime =
        d.b.a.a.i.w.a.a.a(
            v.a(
                d.b.a.a.i.c0.c_2.a(),
                d.b.a.a.i.c0.d_2.a(),
                (e.a.a) uploader,
                jobScheduling,
                jobInfo));
  }

  /**
   * Both accessors resolve through their provider on every call.
   */
  @Override
  j0 a() {
    return eventStore.get();
  }

  @Override
  t c() {
    return transportRuntime.get();
  }

  /**
   * Builder that holds the application context. b() and c() set it and return the builder for
   * chaining. a() builds the component.
   */
  private static final class b_2 implements u.a {
    private Context context;

    @Override
    public u a() {
      d.b.a.a.i.w.a.d_2.a(context, Context.class);
      return new f_2(context);
    }

    @Override
    public u.a b(Context context) {
      c(context);
      return this;
    }

    public b_2 c(Context context) {
      d.b.a.a.i.w.a.d_2.b(context);
      this.context = context;
      return this;
    }
  }
}
