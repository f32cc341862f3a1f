/*
 * Enum with no constants, so a variable of this type can hold only null.
 */
package fenronor.pd.service.api.userstate;

public enum UserStateStatus {
}
