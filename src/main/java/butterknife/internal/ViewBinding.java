package butterknife.internal;

/** A single view binding within a view injector. */
final class ViewBinding implements Binding {
  private final String a;
  private final String b;
  private final boolean c;

  ViewBinding(String name, String type, boolean required) {
    this.a = name;
    this.b = type;
    this.c = required;
  }

  public String b() {
    return a;
  }

  @Override public String a() {
    return "field '" + a + "'";
  }

  public boolean c() {
    return c;
  }

  public boolean d() {
    // Only a field declared as android.view.View needs no cast; any narrower type reports true
    // here.
    return !"android.view.View".equals(b);
  }
}
