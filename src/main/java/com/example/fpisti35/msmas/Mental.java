/*
 * Holds one set of mental-skill results for a user: an id, a uid string, eight integer scores, and
 * date and time strings, each with a getter and setter. Values are stored exactly as given, with
 * no checks or conversion.
 */
package com.example.fpisti35.msmas;

public class Mental {

    // Private variables
    private int mentalID;
    private String uid;
    private int goalSetting;
    private int automaticity;
    private int emotionalControl;
    private int imagery;
    private int activation;
    private int selfTalk;
    private int relaxation;
    private int attentionalControl;
    private String date;
    private String time;

    // Create empty constructor
    public Mental() {

    }

    // Create full constructor
    public Mental(int mentalID, String uid, int goalSetting, int automaticity, int emotionalControl, int imagery, int activation, int selfTalk, int relaxation, int attentionalControl, String date, String time) {
        // Every field is set from the arguments in order; the eight scores are all int, so passing
        // two of them in swapped positions still compiles and silently stores wrong values.
        this.mentalID = mentalID;
        this.uid = uid;
        this.goalSetting = goalSetting;
        this.automaticity = automaticity;
        this.emotionalControl = emotionalControl;
        this.imagery = imagery;
        this.activation = activation;
        this.selfTalk = selfTalk;
        this.relaxation = relaxation;
        this.attentionalControl = attentionalControl;
        this.date = date;
        this.time = time;
    }

    // Create constructor without mentalID
    public Mental(String uid, int goalSetting, int automaticity, int emotionalControl, int imagery, int activation, int selfTalk, int relaxation, int attentionalControl, String date, String time) {
        // mentalID is not assigned here, so it keeps the int default of 0 until setMentalID is
        // called.
        this.uid = uid;
        this.goalSetting = goalSetting;
        this.automaticity = automaticity;
        this.emotionalControl = emotionalControl;
        this.imagery = imagery;
        this.activation = activation;
        this.selfTalk = selfTalk;
        this.relaxation = relaxation;
        this.attentionalControl = attentionalControl;
        this.date = date;
        this.time = time;
    }

    // Get/set mentalID
    public void setMentalID(int mentalID) {
        // Any int is accepted as the id, including 0 and negative values.
        this.mentalID = mentalID;
    }
    public int getMentalID() {
        return mentalID;
    }
    // get/set uid
    public void setUid(String uid) {
        // The uid is stored as given; null is accepted and stays null.
        this.uid = uid;
    }
    public String getUid() {
        return uid;
    }
    // get/set goalSetting
    public void setGoalSetting(int goalSetting) {
        // Like every score setter below, this takes any int; no range is enforced in this class.
        this.goalSetting = goalSetting;
    }
    public int getGoalSetting() {
        return goalSetting;
    }
    // get/set automaticity
    public void setAutomaticity(int automaticity) {
        this.automaticity = automaticity;
    }
    public int getAutomaticity() {
        return automaticity;
    }
    // get/set emotionalControl
    public void setEmotionalControl(int emotionalControl) {
        this.emotionalControl = emotionalControl;
    }
    public int getEmotionalControl() {
        return emotionalControl;
    }
    // get/set imagery
    public void setImagery(int imagery) {
        this.imagery = imagery;
    }
    public int getImagery() {
        return imagery;
    }
    // get/set activation
    public void setActivation(int activation) {
        this.activation = activation;
    }
    public int getActivation() {
        return activation;
    }
    // get/set self talk
    public void setSelfTalk(int selfTalk) {
        this.selfTalk = selfTalk;
    }
    public int getSelfTalk() {
        return selfTalk;
    }
    // get/set relaxation
    public void setRelaxation(int relaxation) {
        this.relaxation = relaxation;
    }
    public int getRelaxation() {
        return relaxation;
    }
    // get/set attentional control
    public void setAttentionalControl(int attentionalControl) {
        this.attentionalControl = attentionalControl;
    }
    public int getAttentionalControl() {
        return attentionalControl;
    }
    // get/set date
    public void setDate(String date) {
        // date and time are free-form strings; no format is checked, and the two are set
        // independently of each other.
        this.date = date;
    }
    public String getDate() {
        return date;
    }
    // get/set time
    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order; a null string field shows as "null", and
        // an unset id shows as 0.
        return "Mental [mentalID=" + mentalID + ", uid=" + uid + ", goalSetting=" + goalSetting + ", automaticity=" + automaticity + ", emotionalControl=" + emotionalControl + ", imagery=" + imagery + ", activation=" + activation + ", selfTalk=" + selfTalk + ", relaxation=" + relaxation + ", attentionalControl=" + attentionalControl + ", date=" + date + ", time=" + time +
                "]";
    }
}
