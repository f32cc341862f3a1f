/*
 * Holds the current user state as a map from state model to its data. Because the models compare
 * by type or location only, the map keeps at most one entry per activity type or location.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.UserStateData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CurrentUserState implements Serializable {

	private static final long serialVersionUID = 1L;
	public Map<StateModel, UserStateData> states = new HashMap<StateModel, UserStateData>();

	public CurrentUserState() {
	}
	
	/**
	 * Replaces the whole map with the deserialized one through an unchecked cast.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		states = (Map<StateModel, UserStateData>)in.readObject(); 
	}

	private void writeObject( ObjectOutputStream out ) throws IOException { 
		out.writeObject( states );
	}	
}
