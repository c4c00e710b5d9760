package d.b.a.a.i;

final class r<T> implements d.b.a.a.f_2<T> {

  private final p transportContext;

  private final String endpoint;

  private final d.b.a.a.b_2 transformer;

  private final d.b.a.a.e_2<T, byte[]> payloadEncoder;

  private final s scheduler;

  r(
      p transportContext,
      String endpoint,
      d.b.a.a.b_2 transformer,
      d.b.a.a.e_2<T, byte[]> payloadEncoder,
      s scheduler) {
    this.transportContext = transportContext;
    this.endpoint = endpoint;
    this.transformer = transformer;
    this.payloadEncoder = payloadEncoder;
    this.scheduler = scheduler;
  }

  @Override
  public void a(d.b.a.a.c_2<T> payload) {
    b(payload, e -> {});
  }

  @Override
  public void b(d.b.a.a.c_2<T> payload, d.b.a.a.h_2 callback) {
    s target = this.scheduler;
    o.a request = o.a();
    request.e(transportContext);
    request.c(payload);
    request.f(endpoint);
    request.d(payloadEncoder);
    request.b(transformer);
    target.a(request.a(), callback);
  }
}
