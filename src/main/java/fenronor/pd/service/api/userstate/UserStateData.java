/*
 * Serializable marker for user state payloads; it declares no methods.
 */
package fenronor.pd.service.api.userstate;

import java.io.Serializable;

public interface UserStateData extends Serializable {
}
