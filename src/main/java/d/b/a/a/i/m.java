package d.b.a.a.i;

import d.b.a.a.i.x.a.a;

public abstract class m {

  private static final com.google.firebase.o.j.h_2 encoder;

  static {
    com.google.firebase.o.j.h_2.a builder = com.google.firebase.o.j.h_2.a();
    builder.c(b_2.a_4);
    encoder = builder.b();
  }

  /**
   * The private constructor means only classes nested in m can subclass it.
   */
  private m() {}

  public static byte[] a(Object object) {
    return encoder.c(object);
  }

  public abstract a b();
}
