/*
 * Two categories of user state, Activity and Location, in that order.
 */
package fenronor.pd.service.api.userstate;

public enum UserStateCategory {
    Activity,
    Location
}
