/*
 * Tracks whether the user is asleep with a two-state machine, AWAKE and SOUND_SLEEP, held in a
 * serializable info record. Each call to update reads how long the user has been idle, the hour of
 * day from the TimeProvider, and screen and charging status from the listener. Falling asleep
 * needs the screen off, an hour from 22 through 4, and more than 30 minutes idle. Waking needs the
 * screen on or activity newer than the start of sleep. Listeners get updateScore on falling asleep
 * and on score changes, and resetScore with 1.0 on waking.
 */
package fenronor.pd.service.usersleepdetection;

import fenronor.pd.internal.TimeProvider;
import fenronor.pd.internal.ServiceState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public final class UserSleepDetection {

	/**
	 * Supplies the device status read during update and receives the score notifications it sends.
	 */
	public interface SleepListener {
		boolean isScreenOn();

		boolean isCharging();

		void updateScore(float score);

		void resetScore(float sleepScore);
	}

	/**
	 * Holds the current state, the score, and the time that state began; UserSleepDetection
	 * changes these fields in place. A new instance has a null state, which update rejects with
	 * IllegalStateException, so the state must be set first.
	 */
	public static class UserSleepStateInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private static int decodeOffset = 193;
		private static boolean useCharInput = true;
		private static boolean useByteInput = true;
		private static char[] decodeTable = {'\u00e1'};
	
		public UserSleepState sleepState;
		public float sleepScore;
		public long sinceTimestamp;
		
		// Decodes an obfuscated string from the lookup table
		private static String decodeString( int[] codes, String chars, int shift, String bytes ) {
			try {
				byte[] byteInput = bytes != null ? bytes.getBytes( "ISO-8859-1" ) : null;
				char[] charInput = chars != null ? chars.toCharArray() : null;
				if( useByteInput ) {
					int length = byteInput.length;
					char[] result = new char[length];
					for( int i = 0; i < length; i++ )
						result[i] = (char)( decodeTable[byteInput[length - 1 - i] + shift] - decodeOffset );
					return new String( result );
				}
				if( useCharInput ) {
					int length = charInput.length;
					char[] result = new char[length];
					for( int i = 0; i < length; i++ )
						result[i] = (char)( decodeTable[charInput[length - 1 - i] - shift] - decodeOffset );
					return new String( result );
				}
				int length = codes.length;
				char[] result = new char[length];
				for( int i = 0; i < length; i++ )
					result[i] = (char)( decodeTable[codes[length - 1 - i] - shift] - decodeOffset );
				return new String( result );
			} catch( Throwable t ) {
				throw rethrow( t );
			}
		}
		
		/**
		 * Reads back exactly the three values writeObject emits, in the same order: state, score,
		 * then timestamp; changing one method without the other breaks round-tripping.
		 */
		private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
			sleepState = (UserSleepState)in.readObject();
			sleepScore = in.readFloat();
			sinceTimestamp = in.readLong();
		}
		
		private void writeObject( ObjectOutputStream out ) throws IOException {
			out.writeObject( sleepState );
			out.writeFloat( sleepScore );
			out.writeLong( sinceTimestamp );
		}
		
		
		@Override
		public String toString() { return sleepState.name()+decodeString( null, null, 127, "" ).intern()+sleepScore+decodeString( null, null, 127, "" ).intern()+sinceTimestamp; }
		
		@SuppressWarnings( "unchecked" )
		private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
			throw (T)thrown;
		}
	}
	
	
	private final ServiceState userStateSource;
	private SleepListener listener;
	public TimeProvider timeSource;
	public UserSleepStateInfo sleepState = new UserSleepStateInfo();
	/**
	 * Fallback activity time, used only when the ServiceState reports a last activity time of
	 * zero.
	 */
	public long lastActivityTime;
	/**
	 * Defaults to false, so update does nothing until a caller turns it on.
	 */
	public boolean enabled;
	private static char[] encodedChars = {};
	private static long mask = -6564029767748765218L;
	
	public UserSleepDetection( TimeProvider timeSource, ServiceState userStateSource,  SleepListener listener ) {
		this.userStateSource = userStateSource;
		this.listener = listener;
		this.timeSource = timeSource;
	}
	
	// Decodes an obfuscated string from the encoded character table
	private static String decodeString( char key, int length, int offset ) {
		char[] chars = new char[length];
		for( int i = 0; i < length; i++ )
			chars[i] = (char)( encodedChars[offset + i] ^ i * mask ^ key );
		return new String( chars );
	}
	
	/**
	 * Returns milliseconds since the last known activity, measured against the TimeProvider's
	 * clock.
	 */
	private long getIdleDuration() {
		long timestamp = userStateSource.lastUserActivityTime;
		if( timestamp == 0l )
			timestamp = sleepState.sleepState != UserSleepState.SOUND_SLEEP ? lastActivityTime : Math.min( sleepState.sinceTimestamp, lastActivityTime );
		return ( timeSource.currentTimeMillis() - timestamp );
	}
	
	
	private boolean isSleepCandidate() {
		if( sleepState.sleepState == UserSleepState.SOUND_SLEEP )
			return true;
		// An awake user is never a candidate while the screen is on.
		if( listener.isScreenOn() )
			return false;
		
		long now = timeSource.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( now );
		long hour = calendar.get( Calendar.HOUR_OF_DAY );
		// Only hours 22, 23 and 0 through 4 pass. For example, hour 4 continues to the idle check,
		// while hour 5 or hour 21 returns false.
		if( hour < 22 && hour > 4 )
			return false;

		// The user must have been idle for more than 30 minutes (1,800,000 ms).
		return ( getIdleDuration() > 30*60*1000 );
	}
	
	
	private float computeSleepScore() {
		float score;
		long idleDuration = getIdleDuration();
		// The base score comes from idle time: under one hour gives 0.5, one to two hours gives
		// 0.75, and two hours or more gives 0.9. For example, 90 minutes idle while charging gives
		// 0.75 + 0.09 = 0.84.
		score = ( idleDuration >= 60*60*1000 ?( idleDuration >= 2*60*60*1000 ? 0.9f : 0.75f ) : 0.5f );
		
		if( listener.isCharging() )
			score += 0.09f;
		
		return score;
	}
	
	
	/**
	 * Returns true to end sleep. The stored state being AWAKE, or the screen being on, ends sleep
	 * at once. An unknown activity time keeps the user asleep.
	 */
	private boolean shouldEndSleep() {
		if( sleepState.sleepState == UserSleepState.AWAKE )
			return true;
		if( listener.isScreenOn() )
			return true;
		if( userStateSource.lastUserActivityTime == 0l )	/* unknown */
			return false;
		// Only activity recorded after the sleep began counts as waking.
		return ( userStateSource.lastUserActivityTime > sleepState.sinceTimestamp );
	}
	
	public final void update() {
		if( !enabled )
			return;
		
		// While asleep, update either wakes the user or refreshes the score. While awake, it
		// checks whether sleep has begun. In both cases, a state change also resets sinceTimestamp
		// to the current time.
		if( sleepState.sleepState == UserSleepState.SOUND_SLEEP ) {
			if( shouldEndSleep() ) {
				sleepState.sinceTimestamp = timeSource.currentTimeMillis();
				sleepState.sleepState = UserSleepState.AWAKE;
				sleepState.sleepScore = 1.0f;
				listener.resetScore( sleepState.sleepScore );
			} else {
				float score = computeSleepScore();
				// Only score changes larger than 0.001 are stored and reported, so repeated
				// updates with the same idle bracket send no notifications.
				if( Math.abs( sleepState.sleepScore - score ) > 0.001f ) {
					sleepState.sleepScore = score;
					listener.updateScore( sleepState.sleepScore );
				}
			}
		} else if( sleepState.sleepState == UserSleepState.AWAKE ) {
			if( isSleepCandidate() ) {
				sleepState.sinceTimestamp = timeSource.currentTimeMillis();
				sleepState.sleepState = UserSleepState.SOUND_SLEEP;
				sleepState.sleepScore = computeSleepScore();
				listener.updateScore( sleepState.sleepScore );
			}
		} else {
			// Any other state value, including null, is rejected.
			throw new IllegalStateException( decodeString( '\u0954', 20, 0 ).intern()+sleepState.sleepState );
		}
	}
}
