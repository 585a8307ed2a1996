/*
 * Plausibility checks for location fixes: range checks on a single fix, then a speed-change check
 * and a distance-versus-speed check between the previous and current fix, both over the same
 * whole-second interval.
 */
package com.dorvotro.drive_dna.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * 定位点过滤的工具类。时间为TimeUtil.format1格式，精确到秒：同一秒内的两个点按相隔1秒计算。
 */
public class LocationFilter {

    private static final double MAX_SPEED = 500 / 3.6;     //最大速度(500公里/小时)，米/秒
    private static final double MAX_ACCELERATION = 9.8;    //汽车能达到的最大加速度(约1g)，米/秒²
    private static final double MAX_SPEED_DVALUE = 3;      //位移速度与报告速度的最大差值，米/秒

    /**
     * 第一阶段：经纬度、精度、方向在有效范围内
     */
    public static boolean checkStageOne(double lat, double lon, float accuracy, float bearing) {
        // A NaN argument fails its comparison, so such a fix is rejected.
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180
                && bearing >= 0 && bearing <= 360 && accuracy >= 0;
    }

    /**
     * 第一个定位点：速度(米/秒)在0到500公里/小时之间
     */
    public static boolean checkSpeed(float speed) {
        return speed >= 0 && speed <= MAX_SPEED;
    }

    /**
     * 第二阶段：两点间的速度变化在加速度范围内
     */
    public static boolean checkStageTwo(float preSpeed, float speed, String preTime, String time) {
        // Example: 10 to 25 m/s over one second is 15 m/s² and fails; over two seconds it is 7.5
        // m/s² and passes.
        return Math.abs(speed - preSpeed) / seconds(preTime, time) <= MAX_ACCELERATION;
    }

    /**
     * 低速点：两点间距离除以时间得到的速度与两点报告的平均速度相差不超过3米/秒
     */
    public static boolean checkSpeedDValue(float preSpeed, float speed, String preTime, String time,
                                           double preLat, double preLon, double lat, double lon) {
        float distance = AMapUtils.calculateLineDistance(new LatLng(preLat, preLon), new LatLng(lat, lon));
        // Example: 30 m in 2 s is 15 m/s against reported speeds of 12 and 14, which average 13;
        // the gap of 2 passes.
        return Math.abs(distance / seconds(preTime, time) - (preSpeed + speed) / 2) <= MAX_SPEED_DVALUE;
    }

    private static long seconds(String preTime, String time) {
        // The order of the two times does not matter, and the gap is floored to whole seconds with
        // a minimum of 1; an unparsable time reads as 0 ms.
        return Math.max(1, Math.abs(TimeUtil.stringTolong(time) - TimeUtil.stringTolong(preTime)) / 1000);
    }
}
