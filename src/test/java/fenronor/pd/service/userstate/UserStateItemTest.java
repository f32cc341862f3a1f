/*
 * Checks that a UserStateItem takes its category from the kind of state model it wraps, and that a
 * model's confidence above 1 is stored as 1.
 */
package fenronor.pd.service.userstate;

import static org.junit.Assert.assertEquals;

import fenronor.pd.service.api.userstate.UserStateCategory;

import org.junit.Test;

public class UserStateItemTest {

    @Test
    public void categoryFollowsTheStateModel() {
        assertEquals(UserStateCategory.Activity, new UserStateItem(new ActivityStateModel(1L, 0.5f, null), null).getCategory());
        assertEquals(UserStateCategory.Location, new UserStateItem(new LocationStateModel(1L, 0.5f, null), null).getCategory());
    }

    @Test
    public void confidenceIsCappedAtOne() {
        assertEquals(1f, new LocationStateModel(1L, 1.5f, null).confidence, 0f);
    }
}
