/*
 * Converts GCJ-02 coordinates back to WGS-84 by repeatedly subtracting the forward GCJ-02 offset.
 * That offset is a polynomial plus sine terms in the degree distances x, y from a fixed reference
 * point, scaled from metres to degrees on the Krasovsky ellipsoid.
 */
package com.dorvotro.drive_dna.utils;

/**
 * 坐标转换的工具类
 */
public class Coordinate {

    private static final double A = 6378245.0;                 //克拉索夫斯基椭球长半轴
    private static final double EE = 0.00669342162296594323;   //偏心率平方

    /**
     * 火星坐标(GCJ-02，高德在国内的坐标)转为WGS-84，国外的点原样返回
     *
     * @return {经度, 纬度}
     */
    public static double[] chinatowg(double lon, double lat) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lon, lat};
        }
        // GCJ-02 = WGS-84 + 偏移(WGS-84)，迭代求逆
        double wgLon = lon, wgLat = lat;
        // Each pass evaluates the offset at the current WGS-84 estimate, starting from the GCJ-02
        // point itself; three passes is a fixed count with no convergence test.
        for (int i = 0; i < 3; i++) {
            double[] d = offset(wgLon, wgLat);
            wgLon = lon - d[0];
            wgLat = lat - d[1];
        }
        return new double[]{wgLon, wgLat};
    }

    private static double[] offset(double lon, double lat) {
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y, 20.0, 40.0, 160.0, 320.0);
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x, 20.0, 40.0, 150.0, 300.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature, and for longitude below by the radius of
        // the parallel, times pi/180 to turn metres into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLon, dLat};
    }

    /**
     * The first term depends only on x; offset passes t = y for latitude and t = x for longitude.
     */
    private static double wave(double x, double t, double a1, double a2, double a3, double a4) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (a1 * Math.sin(t * Math.PI) + a2 * Math.sin(t / 3.0 * Math.PI)) * 2.0 / 3.0
                + (a3 * Math.sin(t / 12.0 * Math.PI) + a4 * Math.sin(t * Math.PI / 30.0)) * 2.0 / 3.0;
    }
}
