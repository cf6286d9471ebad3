/*
 * Records one injected field's name, declared type and whether it is required, and reports that a
 * found view needs a cast whenever that type is not exactly android.view.View.
 */
package butterknife.internal;

/** A single view binding within a view injector. */
final class ViewBinding implements Binding {
  private final String name;
  private final String type;
  private final boolean required;

  ViewBinding(String name, String type, boolean required) {
    this.name = name;
    this.type = type;
    this.required = required;
  }

  public String getName() {
    return name;
  }

  @Override public String getDescription() {
    return "field '" + name + "'";
  }

  public boolean isRequired() {
    return required;
  }

  public boolean requiresCast() {
    return !"android.view.View".equals(type);
  }
}
