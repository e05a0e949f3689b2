// Stand-in for the Mi Band SDK (com.zhaoxiaodan.miband): the band's sensors are replaced by the
// phone's own (accelerometer, battery, vibrator).
package com.zhaoxiaodan.miband.model;

public enum VibrationMode {
    VIBRATION_WITH_LED
}
