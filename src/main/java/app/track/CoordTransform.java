/*
 * Converts a coordinate in two stages: an inverse polar-form offset gives an intermediate point,
 * and for points inside a fixed latitude/longitude box a second offset from calculateDelta is then
 * subtracted. The class keeps no state; transform calls outOfChina and calculateDelta, which are
 * also usable on their own.
 */
package app.track;

public class CoordTransform {

    public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * Converts a BD-09 coordinate to GCJ-02 and then approximately to WGS-84.
     * Returns {lat, lng}.
     */
    public static double[] transform(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        // Works in polar form: z is the distance from the origin and theta the angle, each nudged
        // by a small periodic term; sin and cos then give latitude and longitude in that order.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double[] latLng = new double[2];
        latLng[0] = z * Math.sin(theta);
        latLng[1] = z * Math.cos(theta);

        double gcjLat = latLng[0];
        double gcjLng = latLng[1];
        double[] point = new double[2];
        if (outOfChina(gcjLat, gcjLng)) {
            point[0] = gcjLat;
            point[1] = gcjLng;
        } else {
            double[] deltaPoint = calculateDelta(gcjLat, gcjLng);
            // The delta is evaluated at the intermediate point instead of the unknown final point,
            // so this subtraction is a one-step approximation, not an exact inverse.
            point[0] = gcjLat - deltaPoint[0];
            point[1] = gcjLng - deltaPoint[1];
        }

        return point;
    }

    public static boolean outOfChina(double lat, double lng) {
        // Bounds are exclusive, so a point lying exactly on an edge counts as inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double[] calculateDelta(double lat, double lng) {
        double a = 6378245.0;// 克拉索夫斯基椭球参数长半轴a
        double ee = 0.00669342162296594323;// 克拉索夫斯基椭球参数第一偏心率平方
        double pi = Math.PI;// 圆周率

        double[] deltaPoint = new double[2];

        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;

        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLng += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        dLng += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        dLng += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;

        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        // Dividing by the meridian radius of curvature a(1-ee)/(1-ee·sin²φ)^1.5 times pi/180 turns
        // the latitude offset into degrees; the longitude line uses a/sqrt(1-ee·sin²φ)·cos φ
        // instead.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);

        deltaPoint[0] = dLat;
        deltaPoint[1] = dLng;

        return deltaPoint;
    }
}
