package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): one fix, as set by
 * whoever feeds LocationClient.
 */
public class BDLocation {
    public double latitude, longitude;
    /** km/h, as the SDK gives it. */
    public float speed;
    public boolean hasSpeed;
    public float direction;
    public float radius;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean hasSpeed() {
        return hasSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        hasSpeed = true;
    }

    public float getDirection() {
        return direction;
    }

    public float getRadius() {
        return radius;
    }
}
