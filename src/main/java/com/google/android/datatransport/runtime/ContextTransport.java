/*
 * Adapts a Transport to the runtime. Every event that is sent or scheduled is packed into a
 * SendRequest with the context, name, encoding and transformer fixed at construction, and that
 * request goes to TransportInternal together with a callback.
 */
package com.google.android.datatransport.runtime;

final class ContextTransport<T> implements com.google.android.datatransport.Transport<T> {

  private final TransportContext transportContext;

  private final String name;

  private final com.google.android.datatransport.Encoding encoding;

  private final com.google.android.datatransport.Transformer<T, byte[]> transformer;

  private final TransportInternal transportInternal;

  ContextTransport(
      TransportContext transportContext,
      String name,
      com.google.android.datatransport.Encoding encoding,
      com.google.android.datatransport.Transformer<T, byte[]> transformer,
      TransportInternal transportInternal) {
    this.transportContext = transportContext;
    this.name = name;
    this.encoding = encoding;
    this.transformer = transformer;
    this.transportInternal = transportInternal;
  }

  @Override
  public void send(com.google.android.datatransport.Event<T> event) {
    // send is schedule with a callback that ignores the result, so both paths build the same
    // request.
    schedule(event, e -> {});
  }

  @Override
  public void schedule(com.google.android.datatransport.Event<T> event, com.google.android.datatransport.TransportScheduleCallback callback) {
    // The transformer is stored in the request without being applied; turning the payload into
    // bytes is left to TransportInternal.
    SendRequest.Builder request = SendRequest.builder();
    request.setTransportContext(transportContext);
    request.setEvent(event);
    request.setTransportName(name);
    request.setTransformer(transformer);
    request.setEncoding(encoding);
    transportInternal.send(request.build(), callback);
  }
}
