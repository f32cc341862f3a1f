/*
 * Serializable class with no fields, so its serialised form carries no data.
 */
package fenronor.pd.service.reversegeocoding;

import java.io.Serializable;

public class GeoLocation implements Serializable {
}
