package floatwindow;

import android.content.DialogInterface;

/**
 * A shared, stateless multi-choice listener whose selections are ignored.
 */
public final class NoOpMultiChoiceListener implements d.c.a.i.a_2 {
    public static final NoOpMultiChoiceListener instance = new NoOpMultiChoiceListener();

    @Override // d.c.a.i.a_2
    public final void a(DialogInterface dialogInterface, int i, Integer[] numArr) {
    }
}
