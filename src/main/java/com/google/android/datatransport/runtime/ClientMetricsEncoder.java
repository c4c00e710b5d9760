/*
 * Serializes objects to protocol buffer bytes with one ProtobufEncoder that the static initializer
 * builds when the class loads, configured by AutoProtoEncoderDoNotUseEncoder.CONFIG; every encode
 * call reuses that encoder.
 */
package com.google.android.datatransport.runtime;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

public abstract class ClientMetricsEncoder {

  private static final com.google.firebase.encoders.proto.ProtobufEncoder encoder;

  static {
    com.google.firebase.encoders.proto.ProtobufEncoder.Builder builder = com.google.firebase.encoders.proto.ProtobufEncoder.builder();
    // configureWith has to run before build(), because the built encoder only knows the types
    // registered on the builder at that point.
    builder.configureWith(AutoProtoEncoderDoNotUseEncoder.CONFIG);
    encoder = builder.build();
  }

  /**
   * The private constructor means only classes nested in ClientMetricsEncoder can subclass it.
   */
  private ClientMetricsEncoder() {}

  public static byte[] encode(Object object) {
    return encoder.encode(object);
  }

  public abstract ClientMetrics getClientMetrics();
}
