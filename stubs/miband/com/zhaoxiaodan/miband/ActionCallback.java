// Stand-in for the Mi Band SDK (com.zhaoxiaodan.miband): the band's sensors are replaced by the
// phone's own (accelerometer, battery, vibrator).
package com.zhaoxiaodan.miband;

public interface ActionCallback {
    void onSuccess(Object data);

    void onFail(int errorCode, String msg);
}
