/*
 * Plain data holder for one track row: all fields are public and may be read directly, and each
 * setter writes one field under a name that follows the table's column, so setTrackId fills id and
 * setTimeElapased fills timeElapsed.
 */
package app.backup;

/**
 * One row of the track table; the setters are the ones TrackDao fills a record with, named
 * after the table's columns.
 */
public class Track {
	public int id;                   // _id
	public String vehicle;
	/**
	 * Text whose first four characters are the year and characters five to six the month, as the
	 * save listener cuts them out to build the GPX folder.
	 */
	public String startTime;
	public String endTime;
	public String timeElapsed;       // time_elapased
	public float distance;
	public String description;
	public String title;
	public double startLatitude;     // start_lantitude
	public double startLongitude;
	public double endLatitude;       // end_lantitude
	public double endLongitude;
	public String startAddress;
	public String endAddress;
	/**
	 * The track table holds both speeds in km/h, since the save listener multiplies m/s by 3.6
	 * before inserting them.
	 */
	public float maxSpeed;
	public float avgSpeed;

	public void setTrackId(int id) { this.id = id; }
	public void setVehicle(String vehicle) { this.vehicle = vehicle; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public void setTimeElapased(String timeElapsed) { this.timeElapsed = timeElapsed; }
	public void setDistance(float distance) { this.distance = distance; }
	public void setDescription(String description) { this.description = description; }
	public void setTitle(String title) { this.title = title; }
	public void setStartLantitude(double startLatitude) { this.startLatitude = startLatitude; }
	public void setStartLongitude(double startLongitude) { this.startLongitude = startLongitude; }
	public void setEndLantitude(double endLatitude) { this.endLatitude = endLatitude; }
	public void setEndLongitude(double endLongitude) { this.endLongitude = endLongitude; }
	public void setStartAddress(String startAddress) { this.startAddress = startAddress; }
	public void setEndAddress(String endAddress) { this.endAddress = endAddress; }
	public void setMaxSpeed(float maxSpeed) { this.maxSpeed = maxSpeed; }
	public void setAvgSpeed(float avgSpeed) { this.avgSpeed = avgSpeed; }
}
