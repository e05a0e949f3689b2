/*
 * Holds one set of physical results: a user uid, a memory game score, four test scores, and date
 * and time strings. MySQLiteHelper reads it through its getters in addPhysical and
 * addPhysicalGraphDetails; the first leaves physicalID out and the second stores it.
 */
package com.example.fpisti35.msmas;

public class Physical
{

    //private variables
    private int physicalID;
    private String uid;
    /**
     * Scores are plain ints, so they stay 0 when the empty constructor is used and no setter is
     * called.
     */
    private int memoryGame;
    private int firstTest;
    private int secondTest;
    private int thirdTest;
    private int fourthTest;
    /**
     * Date and time are free-form strings that no constructor or setter parses or checks.
     */
    private String date;
    private String time;

    // Empty constructor
    public Physical(){

    }
    // constructor
    public Physical(int id, String uid, int memoryGame, int firstTest, int secondTest, int thirdTest, int fourthTest, String date, String time){
        // The id is stored as given; it reaches the database only through addPhysicalGraphDetails.
        this.physicalID = id;
        this.uid = uid;
        this.memoryGame = memoryGame;
        this.firstTest = firstTest;
        this.secondTest = secondTest;
        this.thirdTest = thirdTest;
        this.fourthTest = fourthTest;
        this.date = date;
        this.time = time;
    }
    // constructor
    public Physical(String uid,int memoryGame, int firstTest, int secondTest, int thirdTest, int fourthTest,String date, String time){
        // This constructor leaves physicalID at its default of 0. addPhysical ignores it, but
        // addPhysicalGraphDetails stores that 0.
        this.uid = uid;
        this.memoryGame = memoryGame;
        this.firstTest = firstTest;
        this.secondTest = secondTest;
        this.thirdTest = thirdTest;
        this.fourthTest = fourthTest;
        this.date = date;
        this.time = time;
    }

    /**
     * Gives an object built without an id a value before addPhysicalGraphDetails writes it.
     */
    public void setPhysicalID(int physicalID){
        this.physicalID = physicalID;
    }
    public int getPhysicalID(){
        return this.physicalID;
    }

    public void setUid(String uid){
        this.uid = uid;
    }
    public String getUid(){return this.uid;}

    public void setMemoryGame(int memoryGame){
        this.memoryGame = memoryGame;
    }
    public int getMemoryGame(){
        return this.memoryGame;
    }

    public void setFirstTest(int firstTest){
        this.firstTest = firstTest;
    }
    public int getFirstTest(){
        return this.firstTest;
    }

    public void setSecondTest(int secondTest){
        this.secondTest = secondTest;
    }
    public int getSecondTest(){
        return this.secondTest;
    }

    public void setThirdTest(int thirdTest){
        this.thirdTest = thirdTest;
    }
    public int getThirdTest(){
        return this.thirdTest;
    }

    public void setFourthTest(int fourthTest){
        this.fourthTest = fourthTest;
    }
    public int getFourthTest(){
        return this.fourthTest;
    }

    public void setDate(String date){
        this.date = date;
    }
    public String getDate(){
        return this.date;
    }

    public void setTime(String time){
        this.time = time;
    }
    public String getTime(){
        return this.time;
    }





    /**
     * Prints every field, uid included; MySQLiteHelper passes this string to Log.d on each
     * physical insert.
     */
    @Override
    public String toString(){
        return "Physical [physicalID=" + physicalID + ", uid=" + uid +", memoryGame=" + memoryGame + ", firstTest=" + firstTest + ", secondTest=" + secondTest + ", thirdTest=" + thirdTest + ", fourthTest=" + fourthTest + ", date=" + date +", time=" + time +"]";
    }

}
