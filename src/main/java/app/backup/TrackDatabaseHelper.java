/*
 * Opens the track database at schema version 4. A fresh install builds the version-4 tables
 * directly in onCreate. Older databases are migrated in single-version steps chosen in onUpgrade.
 * Steps that reshape track rename it to _temp_table, create the new table, copy the rows across
 * and then drop the temporary table.
 */
package app.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrackDatabaseHelper extends SQLiteOpenHelper {

	public TrackDatabaseHelper(Context context, String name) {
		// Raising this version requires a matching new case in onUpgrade.
		super(context, name, null, 4);

	}
	
	/**
	 * Both table-reshaping steps reuse this temporary name, so each step must drop it before
	 * another step renames track again.
	 */
	public String renameTrackToTemp = "alter table track rename to _temp_table";
	public String dropTempTable = "drop table _temp_table";
    /**
     * The track _id is not copied, so rows receive new ids; the old start_time is copied into
     * description.
     */
    public String copyTempToTrackV2 = "insert into track(vehicle,start_time,end_time,time_elapased," +
		"avg_speed,max_speed,distance,start_lantitude,start_longitude,end_lantitude," +
		"end_longitude,description) select vehicle,start_time,end_time,time_elapased," +
		"avg_speed,max_speed,distance,start_lantitude,start_longitude,end_lantitude," +
		"end_longitude,start_time from _temp_table";
	/**
	 * Keeps _id and description, fills title from start_time, and leaves start_address and
	 * end_address null.
	 */
	public String copyTempToTrackV3 = "insert into track(_id,vehicle,start_time,end_time,time_elapased," +
		"avg_speed,max_speed,distance,start_lantitude,start_longitude,end_lantitude," +
		"end_longitude,description,title) select _id,vehicle,start_time,end_time,time_elapased," +
		"avg_speed,max_speed,distance,start_lantitude,start_longitude,end_lantitude," +
		"end_longitude,description,start_time from _temp_table";

    /**
     * "if not exists" lets this run in both onCreate and the version-3 step without failing if the
     * table is already present.
     */
    public String createShareUuidTable = "create table if not exists share_uuid(_id INTEGER not null primary key autoincrement," +
		"track_id INTEGER,uuid varchar(64))";
	
    /**
     * The rename must come before the create: otherwise "if not exists" would skip creating the
     * new table and the copy would read from the old one.
     */
    public final void upgradeFromV1ToV2 (SQLiteDatabase db) {
    	System.out.println("upgradeFromV1ToV2:");
    	db.execSQL(renameTrackToTemp);
    	System.out.println(renameTrackToTemp);
    	//create track table
    	String createTrackTable = "create table if not exists track(_id INTEGER not null primary key" +
		" autoincrement,vehicle varchar(5),start_time varchar(19)," +
		"end_time varchar(19),time_elapased varchar(9),avg_speed float," +
		"max_speed float,distance float,start_lantitude double,start_longitude double," +
		"end_lantitude double,end_longitude double,description text)";
    	db.execSQL(createTrackTable);
    	System.out.println(createTrackTable);
    	//copy old data to new track table and transfer start time to description
    	db.execSQL(copyTempToTrackV2);
    	System.out.println(copyTempToTrackV2);
    	//delete old table
    	db.execSQL(dropTempTable);
    	System.out.println(dropTempTable);
    }

    /**
     * Version 3 only adds the share_uuid table; track is left unchanged.
     */
    public final void upgradeFromV2ToV3 (SQLiteDatabase db) {
    	System.out.println("upgradeFromV2ToV3:");
    	System.out.println(createShareUuidTable);
    	db.execSQL(createShareUuidTable);
    }
    
    public final void upgradeFromV3ToV4 (SQLiteDatabase db){
    	System.out.println("upgradeFromV3ToV4:");
    	//rename track
    	db.execSQL(renameTrackToTemp);
    	System.out.println(renameTrackToTemp);
    	//create new track table contains field address
    	String createTrackTable = "create table if not exists track(_id INTEGER not null primary key" +
		" autoincrement,vehicle varchar(5),start_time varchar(19)," +
		"end_time varchar(19),time_elapased varchar(9),avg_speed float," +
		"max_speed float,distance float,start_lantitude double,start_longitude double," +
		"end_lantitude double,end_longitude double,description text,title varchar(60),start_address text,end_address text)";
    	db.execSQL(createTrackTable);
    	System.out.println(createTrackTable);
    	
    	//copy data of old track table to new track table, start time becomes the title
        db.execSQL(copyTempToTrackV3);
        System.out.println(copyTempToTrackV3);
        //delete old table
        db.execSQL(dropTempTable);
        System.out.println(dropTempTable);
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
			// This schema must stay identical to the result of running every upgrade step, so new
			// installs and upgraded databases match.
			String createTrackSQL = "create table if not exists track(_id INTEGER not null primary key" +
								" autoincrement,vehicle varchar(5),start_time varchar(19)," +
								"end_time varchar(19),time_elapased varchar(9),avg_speed float," +
								"max_speed float,distance float,start_lantitude double,start_longitude double," +
								"end_lantitude double,end_longitude double,description text,title varchar(60),start_address text,end_address text)";

			System.out.println(createTrackSQL);
			db.execSQL(createTrackSQL);
			System.out.println(createShareUuidTable);
			db.execSQL(createShareUuidTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("update a Database:");
			System.out.println("oldVersion:" + oldVersion);
			System.out.println("newVersion:" + newVersion);

			// The outer switch picks the target version and the inner one picks the start version;
			// for example, 2 to 4 runs the V2ToV3 step and then the V3ToV4 step. Version pairs not
			// listed do nothing, and case 4 falls into default, which only breaks.
			switch (newVersion) {
			 case 2:
					upgradeFromV1ToV2 (db);
					break;
			 case 3:
					switch (oldVersion) {
					case 1:
						upgradeFromV1ToV2 (db);
						upgradeFromV2ToV3(db);
						break;
					case 2:
						upgradeFromV2ToV3(db);
						break;
					default:
						break;
					}
					break;
			 case 4:
				 switch(oldVersion){
				 case 1:
					 upgradeFromV1ToV2(db);
					 upgradeFromV2ToV3(db);
					 upgradeFromV3ToV4(db);
					 break;
				 case 2:
					 upgradeFromV2ToV3(db);
					 upgradeFromV3ToV4(db);
					 break;
				 case 3:
					 upgradeFromV3ToV4(db);
					 break;
				 default:
					 break;
				 }
			default:
					break;
			}
					
	}

}
