package floatwindow;

/**
 * A shared opacity listener that ignores every value it receives.
 */
public final class NoOpOpacityListener implements d.c.a.f_2 {
    public static final NoOpOpacityListener instance = new NoOpOpacityListener();

    @Override // d.c.a.f_2
    public final void a(int i) {
    }
}
