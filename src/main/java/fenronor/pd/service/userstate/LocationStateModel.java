/*
 * Describes a user location detected at a time and with a confidence. Equality and hashing depend
 * only on the location value, mirroring ActivityStateModel.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocationStateModel extends StateModel {

	private static final long serialVersionUID = 1L;
	public UserStateLocationType location;
	
	public LocationStateModel(long timestamp, float confidence, UserStateLocationType location) {
		super(timestamp, confidence );
		this.location = location;
	}
	
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		location = (UserStateLocationType)in.readObject();
	}
	
	private void writeObject( ObjectOutputStream out ) throws IOException {
		out.writeObject( location );
	}

	/**
	 * Matches only objects of the exact same class with the same location constant; the timestamp
	 * and confidence are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if( o == null )
			return false;
		if( o.getClass() != getClass() )
			return false;
		LocationStateModel s = (LocationStateModel)o;
		return s.location == location;
	}

	/**
	 * The location must be non-null here, or hashing throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		return location.hashCode();
	}	
}
