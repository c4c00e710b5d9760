package com.google.android.datatransport.runtime;

final class r<T> implements com.google.android.datatransport.Transport<T> {

  private final TransportContext transportContext;

  private final String endpoint;

  private final com.google.android.datatransport.Encoding transformer;

  private final com.google.android.datatransport.Transformer<T, byte[]> payloadEncoder;

  private final TransportInternal scheduler;

  r(
      TransportContext transportContext,
      String endpoint,
      com.google.android.datatransport.Encoding transformer,
      com.google.android.datatransport.Transformer<T, byte[]> payloadEncoder,
      TransportInternal scheduler) {
    this.transportContext = transportContext;
    this.endpoint = endpoint;
    this.transformer = transformer;
    this.payloadEncoder = payloadEncoder;
    this.scheduler = scheduler;
  }

  @Override
  public void send(com.google.android.datatransport.Event<T> payload) {
    schedule(payload, e -> {});
  }

  @Override
  public void schedule(com.google.android.datatransport.Event<T> payload, com.google.android.datatransport.TransportScheduleCallback callback) {
    TransportInternal target = this.scheduler;
    SendRequest.Builder request = SendRequest.builder();
    request.setTransportContext(transportContext);
    request.setEvent(payload);
    request.setTransportName(endpoint);
    request.setTransformer(payloadEncoder);
    request.setEncoding(transformer);
    target.send(request.build(), callback);
  }
}
