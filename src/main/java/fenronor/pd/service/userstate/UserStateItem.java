/*
 * Pairs a state model with a status and derives the category from the model's runtime class. Only
 * ActivityStateModel and LocationStateModel are recognized. getCategory and toString both throw
 * IllegalStateException for any other subclass.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateStatus;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserStateItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private static boolean useCharInput = true;
	private static int decodeOffset = 120;
	private static boolean useByteInput = true;
	private static char[] decodeTable = {};
	public StateModel model;
	public UserStateStatus status;
	
	public UserStateItem(@NonNull StateModel model, UserStateStatus status) {
		this.model = model;
		this.status = status;
	}
	
	// Decodes an obfuscated string from the lookup table
	private static String decodeString( int[] codes, String chars, int shift, String bytes ) {
		try {
			byte[] byteInput = bytes != null ? bytes.getBytes( "" ) : null;
			char[] charInput = chars != null ? chars.toCharArray() : null;
			if( useByteInput ) {
				int length = byteInput.length;
				char[] result = new char[length];
				for( int i = 0; i < length; i++ )
					result[i] = (char)( decodeTable[byteInput[length - 1 - i] + shift] - decodeOffset );
				return new String( result );
			}
			if( !useCharInput ) {
				int length = codes.length;
				char[] result = new char[length];
				for( int i = 0; i < length; i++ )
					result[i] = (char)( decodeTable[codes[length - 1 - i] - shift] - decodeOffset );
				return new String( result );
			}
			int length = charInput.length;
			char[] result = new char[length];
			for( int i = 0; i < length; i++ )
				result[i] = (char)( decodeTable[charInput[length - 1 - i] - shift] - decodeOffset );
			return new String( result );
		} catch( Throwable t ) {
			throw rethrow( t );
		}
	}
	
	/**
	 * Reads the model and then the status, in the same order writeObject writes them.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		model = (StateModel)in.readObject();
		status = (UserStateStatus)in.readObject();
	}
	
	private void writeObject( ObjectOutputStream out ) throws IOException {
		out.writeObject( model );
		out.writeObject( status );
	}
	
	/**
	 * Activity models map to the Activity category and location models to Location. Any other
	 * StateModel subclass has no category.
	 */
	public final UserStateCategory getCategory() {
		if( model instanceof ActivityStateModel ) 
			return UserStateCategory.Activity;
		if( model instanceof LocationStateModel )
			return UserStateCategory.Location;
		throw new IllegalStateException( decodeString( null, null, 127, "" ).intern() );
	}
	
	
	/**
	 * Two items are equal when their models are equal and their statuses are the same constant.
	 * Because model equality ignores the timestamp and confidence, items detected at different
	 * times can be equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj == null )
			return false;
		if( obj.getClass() != getClass() )
			return false;
		UserStateItem item = (UserStateItem)obj;
		// The other item's model must be non-null, or this call throws NullPointerException.
		if( !item.model.equals( model )  )
			return false;
		if( item.status != status )
			return false;
		return true;
	}
	
	/**
	 * Builds the text from the enum name of the activity type or location and the status name. A
	 * null status makes this throw NullPointerException.
	 */
	@Override
	public String toString() {
		String type;
		if( model instanceof ActivityStateModel )
			type = ( (ActivityStateModel)model ).activityType.name();
		else if( model instanceof LocationStateModel )
			type = ( (LocationStateModel)model ).location.name();
		else
			throw new IllegalStateException( decodeString( null, null, 127, "" ).intern() );
		StringBuilder sb = new StringBuilder();
		return sb.append( decodeString( null, null, 127, "" ).intern() ).append( type )
				.append( decodeString( null, null, 127, "" ).intern() )
				.append( status.name() )
				.append( decodeString( null, null, 127, "" ).intern() )
				.toString();
	}
	
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
		throw (T)thrown;
	}
}
