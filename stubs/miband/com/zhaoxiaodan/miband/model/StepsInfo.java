// Stand-in for the Mi Band SDK (com.zhaoxiaodan.miband): the band's sensors are replaced by the
// phone's own (accelerometer, battery, vibrator).
package com.zhaoxiaodan.miband.model;

public class StepsInfo {
    private final int steps;

    public StepsInfo(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return "steps: " + steps;
    }
}
