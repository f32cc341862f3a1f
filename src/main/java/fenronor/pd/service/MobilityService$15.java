/*
 * Forwards connection events from ConnectionManager to the service's static handleConnected and
 * handleDisconnected methods. With the no-argument constructor the service field stays null, and
 * the handlers receive null.
 */
package fenronor.pd.service;

import fenronor.pd.internal.ConnectionManager;

public final class MobilityService$15
        implements ConnectionManager.Listener {
    private MobilityService service;

    public MobilityService$15() {
    }

    MobilityService$15(MobilityService service) {
        this.service = service;
    }

    @Override
    public final void onConnected() {
        MobilityService.handleConnected(this.service);
    }

    @Override
    public final void onDisconnected() {
        MobilityService.handleDisconnected(this.service);
    }
}
