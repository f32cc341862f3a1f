/*
 * Reads and writes the track and share_uuid tables on a database passed in by the caller. The
 * caller opens and closes the database, for example through DatabaseManager.
 */
package app.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TrackDao {

	/**
	 * Nothing prevents a second row for the same track; getShareUuid then returns whichever row
	 * the query yields first.
	 */
	public void insertShareUuid(SQLiteDatabase db, String trackId, String uuid){
		ContentValues cv = new ContentValues();
		cv.put("track_id", trackId);
		cv.put("uuid", uuid);
		db.insert("share_uuid", null, cv);
	}
	
	/**
	 * Returns null when the track has no uuid row.
	 */
	public String getShareUuid(SQLiteDatabase db, String trackId){
		Cursor cursor = db.query("share_uuid", new String[]{"uuid"}, 
				"track_id=?", new String[] {trackId}, null, null, null);
		String uuid = null;
		if(cursor != null){
			if(cursor.moveToNext()){
				uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			}
			cursor.close();
		}
		
		return uuid;
	}
	
	/**
	 * Returns null when no row matches trackId. Column names must match the schema spellings in
	 * TrackDatabaseHelper exactly, such as start_lantitude and time_elapased.
	 */
	public Track getTrackRecord(SQLiteDatabase db, String trackId){
		Cursor c = db.query("track", new String[] {"_id","vehicle","start_time","end_time","time_elapased","distance","description","title",
				"start_lantitude","start_longitude","end_lantitude","end_longitude","start_address","end_address",
				"max_speed","avg_speed"},
				"_id=?", new String[] {trackId}, null, null, "_id desc");
		Track track = null;
		if(c != null && c.getCount()>0){
			c.moveToFirst();
			track = new Track();
			track.setTrackId(c.getInt(c.getColumnIndex("_id")));
			track.setVehicle(c.getString(c.getColumnIndex("vehicle")));
			track.setStartTime(c.getString(c.getColumnIndex("start_time")));
			track.setEndTime(c.getString(c.getColumnIndex("end_time")));
			track.setDistance(c.getFloat(c.getColumnIndex("distance")));
			track.setTimeElapased(c.getString(c.getColumnIndex("time_elapased")));
			track.setDescription(c.getString(c.getColumnIndex("description")));
			track.setTitle(c.getString(c.getColumnIndex("title")));
			track.setStartLantitude(c.getDouble(c.getColumnIndex("start_lantitude")));
			track.setStartLongitude(c.getDouble(c.getColumnIndex("start_longitude")));
			track.setEndLantitude(c.getDouble(c.getColumnIndex("end_lantitude")));
			track.setEndLongitude(c.getDouble(c.getColumnIndex("end_longitude")));
			track.setStartAddress(c.getString(c.getColumnIndex("start_address")));
			track.setEndAddress(c.getString(c.getColumnIndex("end_address")));
			track.setMaxSpeed(c.getFloat(c.getColumnIndex("max_speed")));
			track.setAvgSpeed(c.getFloat(c.getColumnIndex("avg_speed")));
			c.close();
		}
		return track;
	}
	
	/**
	 * If no row has this id, the update changes nothing and reports no error.
	 */
	public void updateTrack(SQLiteDatabase db, String id, ContentValues cv){
		db.update("track", cv, "_id=?", new String[] {id});
	}
}
