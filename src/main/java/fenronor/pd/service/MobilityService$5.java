/*
 * Broadcast receiver that ignores the intent and the context and hands each broadcast to
 * MobilityService.access$5300, together with the service it was built with.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$5 extends BroadcastReceiver {
    private MobilityService service;

    MobilityService$5(MobilityService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MobilityService.access$5300(this.service);
    }
}
