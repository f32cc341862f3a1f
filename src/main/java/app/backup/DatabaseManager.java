/*
 * Hands out one shared SQLiteDatabase with a reference count. initializeInstance must run once
 * with a helper before getInstance is called. Each openDatabase call raises the count, and each
 * matching closeDatabase call lowers it, so callers must pair the two calls.
 */
package app.backup;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	public static DatabaseManager instance;
	public static SQLiteOpenHelper helper;
	public AtomicInteger openCount = new AtomicInteger();
    public SQLiteDatabase database;
    public static synchronized DatabaseManager getInstance() { 
        if (instance == null) { 
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() 
                    + " is not initialized, call initializeInstance(..) method first."); 
        } 
        return instance; 
    } 

    /**
     * Once an instance exists, later calls are ignored and the first helper is kept.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper dbHelper) { 
        if (instance == null) { 
            instance = new DatabaseManager(); 
            helper = dbHelper;
        } 
    } 
    public synchronized SQLiteDatabase openDatabase(String activityName){ 
		int count = openCount.incrementAndGet();
		System.out.println(activityName+":"+"openDatabase-->"+count);
    	// Only the call that takes the count from zero to one opens the database; later callers
    	// get the same object.
    	if(count == 1) { 
        	database = helper.getWritableDatabase(); 
        } 
        return database; 
    } 

    public synchronized void closeDatabase(String activityName) { 
    	int count = openCount.decrementAndGet();
		System.out.println(activityName+":"+"closeDatabase-->"+count);
        // The database closes when the last paired caller releases it; a later open reopens it.
        if(count == 0) { 
        	database.close(); 
        } 
    } 

}
