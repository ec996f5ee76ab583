/*
 * Converts between WGS-84, GCJ-02 and BD-09 coordinates with the widely used GCJ-02 offset
 * formula. delta builds a point's offset from two polynomial-and-sine transforms, taken relative
 * to latitude 35 and longitude 105, then scales it to degrees with A and EE. toGcj02 adds the
 * offset, fromGcj02 subtracts it, and toBd09 rotates and shifts the GCJ-02 result. Input is not
 * range-checked.
 */
package unnamed;

/**
 * 坐标系换算: WGS-84(GPS), GCJ-02(国测局) 与 BD-09(百度). 数组为 {纬度, 经度}.
 */
public class CoordConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** WGS-84 -> GCJ-02 */
    public static double[] toGcj02(double lat, double lng) {
        double[] d = delta(lat, lng);
        return new double[]{lat + d[0], lng + d[1]};
    }

    /** GCJ-02 -> WGS-84(近似) */
    public static double[] fromGcj02(double lat, double lng) {
        // The offset is computed at the GCJ-02 point instead of at the unknown WGS-84 point, so
        // the result is off by the difference between the offsets at those two points.
        double[] d = delta(lat, lng);
        return new double[]{lat - d[0], lng - d[1]};
    }

    /** WGS-84 -> BD-09 */
    public static double[] toBd09(double lat, double lng) {
        double[] gcj = toGcj02(lat, lng);
        // x is longitude and y latitude, so z and theta are the polar radius and angle in degree
        // space. BD-09 perturbs both slightly, then adds 0.006 to latitude and 0.0065 to
        // longitude.
        double x = gcj[1], y = gcj[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double[] delta(double lat, double lng) {
        // Both transforms take coordinates relative to longitude 105 and latitude 35; for example
        // (39.9, 116.4) gives x 11.4 and y 4.9.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets into degrees: latitude with the meridian radius of curvature,
        // longitude with the parallel's radius, which shrinks with cos(latitude).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
