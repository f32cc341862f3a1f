/*
 * Static helpers for talking to MobilityService through intents. Request methods build an intent
 * with one of the action strings and attach any parameter under a key constant. They then address
 * the intent to MobilityService by class name and start the service. Extract methods read results
 * back from the extras of an intent the caller received. No state is kept between calls, and a
 * receiver must pick the extractor that matches the class of the value it got.
 */
package fenronor.pd.service.api.userstate;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.userstate.activity.ActivityUserStateData;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.LocationUserStateData;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class UserState {

    /**
     * Action names for intents; the config and the two GET actions are the ones this class sends
     * to the service.
     */
    public static final String	FENRONOR_USER_STATE_ACTIVITY	= "fenronor.pd.service.intent.USER_STATE_ACTIVITY";
    public static final String	FENRONOR_USER_STATE_LOCATION	= "fenronor.pd.service.intent.USER_STATE_LOCATION_TYPE";

    public static final String	FENRONOR_CURRENT_USER_STATE	= "fenronor.pd.service.intent.CURRENT_USER_STATE";
    public static final String	FENRONOR_SPECIFIC_CURRENT_USER_STATE	= "fenronor.pd.service.intent.SPECIFIC_CURRENT_USER_STATE";
    public static final String	FENRONOR_GET_SPECIFIC_CURRENT_USER_STATE	= "fenronor.pd.service.intent.GET_SPECIFIC_CURRENT_USER_STATE";

    public static final String	FENRONOR_GET_CURRENT_USER_STATE	= "fenronor.pd.service.intent.GET_CURRENT_USER_STATE";

    public static final String	FENRONOR_USER_STATE_CONFIG	= "fenronor.pd.service.intent.USER_STATE_CONFIG";

    /**
     * Intent extra key for config.<p>
     * The value is relevant only to ACTION {@link #FENRONOR_USER_STATE_CONFIG}
     * @see UserStateConfig
     */
    public static final String	CONFIG_EXTRA				= "config";

    /**
     * Intent extra key for received current user state list.<p>
     * The value for this key is a list of UserStateData
     * @see UserStateData
     */
    public static final String	USER_STATE_CURRENT				= "UserStateCurrent";

    public static final String USER_STATE_CURRENT_SPECIFIC = "UserStateCurrentSpecific";

    /**
     * Activity change data and location change data share this key, so only the value's runtime
     * class tells which extractor can read it.
     */
    public static final String USER_STATE_CHANGE_DATA = "UserStateChange";

    /**
     * Shared by activity and location types in the same way as USER_STATE_CHANGE_DATA.
     */
    public static final String USER_STATE_TYPE = "Type";

    /**
     * Carries the single activity or location type that a specific-state request asks for.
     */
    public static final String USER_STATE_CURRENT_PARAM = "UserStateCurrentParam";


    /**
     * A null config is swapped for a default-constructed UserStateConfig, so the sent intent
     * always has a config extra.
     */
    public static void updateConfiguration(final Context context, UserStateConfig config) {

        if (config == null) {
            config = new UserStateConfig();
        }

        final Intent intent = new Intent(FENRONOR_USER_STATE_CONFIG);

        intent.putExtra(CONFIG_EXTRA, config);

        // Setting the class name makes the intent explicit, so startService reaches
        // MobilityService in the caller's own package rather than any matching service.
        intent.setClassName(context, MobilityService.class.getName());

        context.startService(intent);
    }

    /**
     * Returns null when the intent has no extras or lacks the key; the cast throws
     * ClassCastException if the intent holds location data under the shared key.
     */
    public static ActivityUserStateData extractActivityUserState(Intent i) {

        if (i.getExtras() == null) {
            return null;
        }

        return (ActivityUserStateData) i.getExtras().get(USER_STATE_CHANGE_DATA);
    }



    public static UserStateData extractCurrentSpecificUserState(Intent i) {

        if (i.getExtras() == null) {
            return null;
        }

        return (UserStateData) i.getExtras().get(USER_STATE_CURRENT_SPECIFIC);
    }


    /**
     * getParcelableArrayListExtra requires UserStateData to be Parcelable, and it also returns
     * null when the list extra is absent.
     */
    public static ArrayList<UserStateData> extractCurrentUserState(Intent i) {

        if (i.getExtras() == null) {
            return null;
        }

        return i.getParcelableArrayListExtra(USER_STATE_CURRENT);
    }

    public static LocationUserStateData extractLocationUserState(Intent i) {

        if (i.getExtras() == null) {
            return null;
        }

        // Mirror of extractActivityUserState, so it fails the same way on activity data.
        return (LocationUserStateData) i.getExtras().get(USER_STATE_CHANGE_DATA);
    }

    public static UserStateActivityType extractUserStateActivityType(Intent i) {

        if (i.getExtras() == null) {
            return null;
        }

        return (UserStateActivityType) i.getExtras().get(USER_STATE_TYPE);
    }

    public static UserStateLocationType extractUserStateLocationType(Intent i) {

        if (i.getExtras() == null) {
            return null;
        }

        return (UserStateLocationType) i.getExtras().get(USER_STATE_TYPE);
    }

    /**
     * Both overloads send the same action and differ only in the runtime type of the extra stored
     * under USER_STATE_CURRENT_PARAM.
     */
    public static void getCurrentSpecificUserState(Context context, UserStateActivityType type) {

        final Intent intent = new Intent(FENRONOR_GET_SPECIFIC_CURRENT_USER_STATE);

        intent.putExtra(USER_STATE_CURRENT_PARAM , type);

        intent.setClassName(context, MobilityService.class.getName());

        context.startService(intent);
    }

    public static void getCurrentSpecificUserState(Context context, UserStateLocationType type) {

        final Intent intent = new Intent(FENRONOR_GET_SPECIFIC_CURRENT_USER_STATE);

        intent.putExtra(USER_STATE_CURRENT_PARAM , type);

        intent.setClassName(context, MobilityService.class.getName());

        context.startService(intent);
    }


    /**
     * Sends the request with no extras; nothing is returned here.
     */
    public static void getCurrentUserState(Context context) {

        final Intent intent = new Intent(FENRONOR_GET_CURRENT_USER_STATE);

        intent.setClassName(context, MobilityService.class.getName());

        context.startService(intent);
    }

}
