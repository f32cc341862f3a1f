/*
 * Describes a user activity detected at a time and with a confidence. Equality depends only on the
 * activity type, so models of the same type act as the same key regardless of when or how
 * confidently they were detected.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ActivityStateModel extends StateModel {

	private static final long serialVersionUID = 1L;
	
	public UserStateActivityType activityType;
	
	public ActivityStateModel(long timestamp, float confidence, @NonNull UserStateActivityType activityType) {
		super( timestamp, confidence );
		this.activityType = activityType;
	}
	
	/**
	 * Restores only the subclass field; StateModel's own readObject restores the timestamp and
	 * confidence.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		activityType = (UserStateActivityType)in.readObject();
	}
	
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.writeObject( activityType );
	}
	
	/**
	 * Requires the exact same class and the same enum constant; the timestamp and confidence are
	 * ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if( o == null )
			return false;
		if( o.getClass() != getClass() )
			return false;
		ActivityStateModel s = (ActivityStateModel)o;
		return s.activityType == activityType;
	}

	/**
	 * Consistent with equals, since it hashes only the activity type.
	 */
	@Override
	public int hashCode() {
		return activityType.hashCode();
	}
}
