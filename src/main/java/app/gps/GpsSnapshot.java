/*
 * Holds one reading of satellite data as parallel arrays indexed by satellite, plus its count;
 * empty() gives a snapshot whose count is zero.
 */
package app.gps;

public class GpsSnapshot {
	public int satelliteCount;
	public float snrs[];
	public int prns[];
	public  float azimuths[];
	public  float elevations[];
	public boolean usedInFix[];
	
	public GpsSnapshot(int satellites,  float snrs[], int prns[], boolean usedInFix[]) {
		this.satelliteCount = satellites;
		this.snrs = snrs;
		this.prns = prns;
	}
	
	
	public GpsSnapshot() {
	}
	public static GpsSnapshot empty() {
				
		return new GpsSnapshot(0, new float[0], new int[0], new boolean[0]);
	}
}
