/*
 * Abstract status that may carry an error. e wraps a given error with a false flag, f carries a
 * true flag and no error, and d rethrows any stored error.
 */
package com.google.mlkit.vision.vkp;

import h.f.a.c.g.o.y90;

import java.util.Set;

public abstract class l_2 {

  static l_2 e(h.f.e.a.a error) {
    return new d_2(false, error, y90.x());
  }

  public static l_2 f() {
    return new d_2(true, null, y90.x());
  }

  public abstract boolean c();

  public abstract h.f.e.a.a b();

  public void d() {
    h.f.e.a.a error = b();
    if (error != null) {
      // sneakyThrow never returns. Its RuntimeException return type only lets this line be written
      // as a throw statement.
      throw sneakyThrow(error);
    }
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable, even a checked one, propagates unchanged without
    // being declared.
    throw (T) thrown;
  }

  public abstract static class a {
    public abstract int a();

    public abstract int b();
  }

  public abstract Set<a> a();
}
