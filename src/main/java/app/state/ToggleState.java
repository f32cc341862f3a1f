package app.state;

/**
 * What RouteActivity asks its route map fragment before leaving: whether loading has finished and
 * whether the screen may close.
 */
public interface ToggleState {

    /**
     * False until the route has finished loading.
     */
    boolean isReady();

    /**
     * Whether the screen may close now.
     */
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
