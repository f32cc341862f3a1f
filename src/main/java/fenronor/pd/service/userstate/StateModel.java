/*
 * Serializable base for detected user states, holding a timestamp and a confidence. Its custom
 * serialization writes only these two base fields, and each subclass writes its own field.
 */
package fenronor.pd.service.userstate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class StateModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long timestamp;
	public float confidence;
	
	public StateModel( long timestamp, float confidence ) {
		this.timestamp = timestamp;
		this.confidence = confidence;
		// Confidence is capped at 1, so 1.7 is stored as 1. Values below zero are kept unchanged.
		if( confidence > 1 )
			this.confidence = 1;
		else
			this.confidence = confidence;
	}
	
	/**
	 * Reads confidence before timestamp, matching the order used by writeObject.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		confidence = in.readFloat();
		timestamp = in.readLong();
	}
	
	private void writeObject( ObjectOutputStream out ) throws IOException {
		out.writeFloat( confidence );
		out.writeLong( timestamp );
	}	
	
}
