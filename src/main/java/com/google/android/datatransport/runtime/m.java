package com.google.android.datatransport.runtime;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

public abstract class m {

  private static final com.google.firebase.encoders.proto.ProtobufEncoder encoder;

  static {
    com.google.firebase.encoders.proto.ProtobufEncoder.Builder builder = com.google.firebase.encoders.proto.ProtobufEncoder.builder();
    builder.configureWith(AutoProtoEncoderDoNotUseEncoder.CONFIG);
    encoder = builder.build();
  }

  /**
   * The private constructor means only classes nested in m can subclass it.
   */
  private m() {}

  public static byte[] a(Object object) {
    return encoder.encode(object);
  }

  public abstract ClientMetrics b();
}
