package androidx.lifecycle.runtime;

/**
 * Resource constants of the lifecycle runtime library.
 */
@SuppressWarnings("UnnecessaryFinal")
public final class R {
  private R() {}

  /**
   * ID resources for runtime library.
   */
  public static final class id {
    private id() {}

    public static final int view_tree_lifecycle_owner = 2131297419;
  }
}
