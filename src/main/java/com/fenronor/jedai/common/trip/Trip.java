/*
 * Holds one recorded trip: its id, start and stop timestamps plus their local variants, driving
 * time, distance, average speed, and start and stop coordinates, all as mutable fields. Objects
 * are filled either through the full constructor or by restore(Cursor), which reads a query row by
 * column position. toContentValues turns the fields back into a keyed map for writing. equals
 * compares every field, and the getters expose each one.
 */
package com.fenronor.jedai.common.trip;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.annotation.NonNull;

public class Trip {

    /**
     * Zero or negative means toContentValues leaves the id out of the map, and setId can change it
     * after construction.
     */
    private long mId;
    private long mStartTimestamp;
    private long mStartTimestampLocal;
    private long mStopTimestamp;
    private long mStopTimestampLocal;
    private long mDrivingTime;
    private double mDrivingDistance;
    private double mAvgSpeed;
    private double mStartLatitude;
    private double mStartLongitude;
    private double mStopLatitude;
    private double mStopLongitude;

    /**
     * Leaves every field at zero, so restore or setId must fill it before use.
     */
    public Trip() {
    }

    /**
     * Parameters follow the field order, which is also the column order restore reads.
     */
    public Trip(long id,
                long startTimestamp,
                long startTimestampLocal,
                long stopTimestamp,
                long stopTimestampLocal,
                long drivingTime,
                double drivingDistance,
                double avgSpeed,
                double startLatitude,
                double startLongitude,
                double stopLatitude,
                double stopLongitude) {
        mId = id;
        mStartTimestamp = startTimestamp;
        mStartTimestampLocal = startTimestampLocal;
        mStopTimestamp = stopTimestamp;
        mStopTimestampLocal = stopTimestampLocal;
        mDrivingTime = drivingTime;
        mDrivingDistance = drivingDistance;
        mAvgSpeed = avgSpeed;
        mStartLatitude = startLatitude;
        mStartLongitude = startLongitude;
        mStopLatitude = stopLatitude;
        mStopLongitude = stopLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check, unlike instanceof, means an instance of a subclass never equals a
        // plain Trip.
        if (o == null || getClass() != o.getClass()) return false;

        Trip trip = (Trip) o;

        if (mId != trip.getId()) return false;
        if (mStartTimestamp != trip.getStartTimestamp()) return false;
        if (mStartTimestampLocal != trip.getStartTimestampLocal()) return false;
        if (mStopTimestamp != trip.getStopTimestamp()) return false;
        if (mStopTimestampLocal != trip.getStopTimestampLocal()) return false;
        if (mDrivingTime != trip.getDrivingTime()) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, where == would
        // do the reverse, so two trips restored from the same NaN values still compare equal.
        if (Double.compare(mDrivingDistance, trip.getDrivingDistance()) != 0) return false;
        if (Double.compare(mAvgSpeed, trip.getAvgSpeed()) != 0) return false;
        if (Double.compare(mStartLatitude, trip.getStartLatitude()) != 0) return false;
        if (Double.compare(mStartLongitude, trip.getStartLongitude()) != 0) return false;
        if (Double.compare(mStopLatitude, trip.getStopLatitude()) != 0) return false;
        return Double.compare(mStopLongitude, trip.getStopLongitude()) == 0;
    }

    public double getAvgSpeed() {
        return mAvgSpeed;
    }

    public double getDrivingDistance() {
        return mDrivingDistance;
    }

    public long getDrivingTime() {
        return mDrivingTime;
    }

    public long getId() {
        return mId;
    }

    public double getStartLatitude() {
        return mStartLatitude;
    }

    public double getStartLongitude() {
        return mStartLongitude;
    }

    public long getStartTimestamp() {
        return mStartTimestamp;
    }

    public long getStartTimestampLocal() {
        return mStartTimestampLocal;
    }

    public double getStopLatitude() {
        return mStopLatitude;
    }

    public double getStopLongitude() {
        return mStopLongitude;
    }

    public long getStopTimestamp() {
        return mStopTimestamp;
    }

    public long getStopTimestampLocal() {
        return mStopTimestampLocal;
    }

    /**
     * Reads by index, so the cursor must sit on a row whose columns come in exactly this order:
     * id, start timestamp, start local, stop timestamp, stop local, driving time, distance,
     * average speed, start latitude, start longitude, stop latitude, stop longitude. A different
     * projection fills the wrong fields and raises no error.
     */
    public void restore(Cursor cursor) {
        mId = cursor.getLong(0);
        mStartTimestamp = cursor.getLong(1);
        mStartTimestampLocal = cursor.getLong(2);
        mStopTimestamp = cursor.getLong(3);
        mStopTimestampLocal = cursor.getLong(4);
        mDrivingTime = cursor.getLong(5);
        mDrivingDistance = cursor.getDouble(6);
        mAvgSpeed = cursor.getDouble(7);
        mStartLatitude = cursor.getDouble(8);
        mStartLongitude = cursor.getDouble(9);
        mStopLatitude = cursor.getDouble(10);
        mStopLongitude = cursor.getDouble(11);
    }

    public void setId(long id) {
        mId = id;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A new trip with mId 0 yields a map of the eleven other entries, so the id column is not
        // written with a zero.
        if (mId > 0) {
            values.put("", mId);
        }
        values.put("StartTimestamp", mStartTimestamp);
        values.put("StartTimestampLocal", mStartTimestampLocal);
        values.put("StopTimestamp", mStopTimestamp);
        values.put("StopTimestampLocal", mStopTimestampLocal);
        values.put("DrivingTime", mDrivingTime);
        values.put("DrivingDistance", mDrivingDistance);
        values.put("AvgSpeed", mAvgSpeed);
        values.put("StartLatitude", mStartLatitude);
        values.put("StartLongitude", mStartLongitude);
        values.put("StopLatitude", mStopLatitude);
        values.put("StopLongitude", mStopLongitude);
        return values;
    }

    @NonNull
    @Override
    public String toString() {
        // Begins with the bare id value and then gives name=value pairs for the other eleven
        // fields.
        return "" + mId +
            ", mStartTimestamp=" + mStartTimestamp +
            ", mStartTimestampLocal=" + mStartTimestampLocal +
            ", mStopTimestamp=" + mStopTimestamp +
            ", mStopTimestampLocal=" + mStopTimestampLocal +
            ", mDrivingTime=" + mDrivingTime +
            ", mDrivingDistance=" + mDrivingDistance +
            ", mAvgSpeed=" + mAvgSpeed +
            ", mStartLatitude=" + mStartLatitude +
            ", mStartLongitude=" + mStartLongitude +
            ", mStopLatitude=" + mStopLatitude +
            ", mStopLongitude=" + mStopLongitude +
            '}';
    }
}
