// Stand-in for the Mi Band SDK (com.zhaoxiaodan.miband): the band's sensors are replaced by the
// phone's own (accelerometer, battery, vibrator).
package com.zhaoxiaodan.miband.model;

public class BatteryInfo {
    private final int level;

    public BatteryInfo(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "level: " + level + "%";
    }
}
