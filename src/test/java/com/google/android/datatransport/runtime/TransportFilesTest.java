/*
 * Each test builds one piece of the transport runtime directly and judges it by what it hands on.
 * The component is judged by the identity of the objects it returns. ContextTransport is judged by
 * the SendRequest it passes to a recording lambda. The encoder is judged by its exact bytes, and
 * the executor by its log output. The only shared state is CONTEXT, which keys pending events and
 * is the context every request must carry.
 */
package com.google.android.datatransport.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The four transport runtime files WiredTransportRuntimeComponent, ContextTransport,
 * ClientMetricsEncoder and ExceptionLoggingExecutor, through the real transport-runtime. */
@RunWith(RobolectricTestRunner.class)
public class TransportFilesTest {
    private static final TransportContext CONTEXT = TransportContext.builder().setBackendName("cct").build();

    @Test
    public void componentWiresOneRuntimeAndAUsableEventStore() {
        TransportRuntimeComponent component = WiredTransportRuntimeComponent.builder()
                .setApplicationContext(RuntimeEnvironment.getApplication()).build();
        TransportRuntime runtime = component.getTransportRuntime();
        assertNotNull(runtime);
        // Asking twice gives the same object, so the component keeps one runtime rather than
        // making one per call.
        assertSame(runtime, component.getTransportRuntime());

        EventStore store = component.getEventStore();
        // The store starts with nothing pending for CONTEXT. Persisting one minimal event, with
        // one payload byte and times of 1 ms, turns hasPendingEventsFor true, which shows the
        // store actually works and is not merely non-null.
        assertFalse(store.hasPendingEventsFor(CONTEXT));
        store.persist(CONTEXT, EventInternal.builder().setTransportName("metrics").setEventMillis(1).setUptimeMillis(1)
                .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[] {1})).build());
        assertTrue(store.hasPendingEventsFor(CONTEXT));
        assertSame(store, component.getEventStore());
    }

    @Test
    public void transportHandsEachEventAndCallbackToTheRuntimeAsOneSendRequest() {
        List<SendRequest> requests = new ArrayList<>();
        List<TransportScheduleCallback> callbacks = new ArrayList<>();
        Encoding json = Encoding.of("json");
        Transformer<String, byte[]> toBytes = value -> value.getBytes(StandardCharsets.UTF_8);
        // The last argument only records each request and callback; nothing is sent.
        ContextTransport<String> transport = new ContextTransport<>(CONTEXT, "FIREBASE_ML", json, toBytes,
                (request, callback) -> {
                    requests.add(request);
                    callbacks.add(callback);
                });

        Event<String> event = Event.ofData("hello");
        TransportScheduleCallback mine = error -> { };
        transport.schedule(event, mine);
        // schedule yields one SendRequest that keeps the very same context, name, event,
        // transformer and encoding objects. It already holds the transformed payload, the UTF-8
        // bytes of hello.
        SendRequest request = requests.get(0);
        assertSame(CONTEXT, request.getTransportContext());
        assertEquals("FIREBASE_ML", request.getTransportName());
        assertSame(event, request.getEvent());
        assertSame(toBytes, request.getTransformer());
        assertSame(json, request.getEncoding());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), request.getPayload());
        assertSame(mine, callbacks.get(0));

        // send takes no callback, yet the runtime still gets a second request with a non-null
        // callback that is not the one passed earlier.
        transport.send(event);
        assertEquals(2, requests.size());
        assertNotNull(callbacks.get(1));
        assertNotSame(mine, callbacks.get(1));
    }

    @Test
    public void clientMetricsAreEncodedAsProtobuf() {
        // A window from 1 to 2 ms and namespace ab; the expected array pins the exact bytes
        // ClientMetricsEncoder must produce for them.
        ClientMetrics metrics = ClientMetrics.newBuilder()
                .setWindow(TimeWindow.newBuilder().setStartMs(1).setEndMs(2).build())
                .setAppNamespace("ab").build();
        assertArrayEquals(new byte[] {0x0a, 0x04, 0x08, 0x01, 0x10, 0x02, 0x22, 0x02, 'a', 'b'},
                ClientMetricsEncoder.encode(metrics));
    }

    @Test
    public void executorLogsWhatATaskThrowsAndRunsTheNext() {
        List<Runnable> delegated = new ArrayList<>();
        // The delegate records each Runnable and runs it at once on the calling thread, so every
        // effect is visible as soon as execute returns.
        ExceptionLoggingExecutor executor = new ExceptionLoggingExecutor(task -> {
            delegated.add(task);
            task.run();
        });
        int[] ran = {0};
        // The IllegalStateException never reaches the test, because execute returns normally, so
        // it is caught on the executor's side.
        executor.execute(() -> {
            throw new IllegalStateException("boom");
        });
        executor.execute(() -> ran[0]++);
        // Both tasks reached the delegate and the second still ran once, so a failing task does
        // not stop the ones after it.
        assertEquals(2, delegated.size());
        assertEquals(1, ran[0]);
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("TRuntime.Executor").get(0);
        assertEquals("Background execution failure.", logged.msg);
        assertEquals("boom", logged.throwable.getMessage());
    }
}
