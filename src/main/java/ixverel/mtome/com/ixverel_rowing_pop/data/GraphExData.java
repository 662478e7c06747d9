/*
 * Groups one session's summary values for later reading. These are the start time and two
 * durations as unparsed strings, the peak and average RPM and watts, and a work figure. It also
 * holds three Integer-to-Integer maps for level, watts and RPM. Each getter returns exactly what
 * the constructor received.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

import java.util.HashMap;

public class GraphExData {

    private String mStartTime;
    private String mDuration;
    private String mActualDuration;

    private int mMaxRPM;
    private int mMaxWatt;

    private int mAvrRPM;
    private int mAvrWatt;

    private float mWork;

    private HashMap<Integer, Integer> mLevelMap;
    private HashMap<Integer, Integer> mWattMap;
    private HashMap<Integer, Integer> mRPMMap;

    public GraphExData(String startTime, String duration, String actualDuration,
                       int maxRPM, int maxWatt,
                       int avrRPM, int avrWatt,
                       float work,
                       HashMap<Integer, Integer> levelMap,
                       HashMap<Integer, Integer> wattMap,
                       HashMap<Integer, Integer> rpmMap){
        this.mStartTime = startTime;
        this.mDuration = duration;
        this.mActualDuration = actualDuration;

        this.mMaxRPM = maxRPM;
        this.mMaxWatt = maxWatt;

        this.mAvrRPM = avrRPM;
        this.mAvrWatt = avrWatt;

        this.mWork = work;

        // The maps themselves are kept, not copies, so changes made through the caller's reference
        // or through a getter's result show up in this object.
        this.mLevelMap = levelMap;
        this.mWattMap = wattMap;
        this.mRPMMap = rpmMap;
    }

    public String getStartTime(){ return mStartTime; }
    public String getDuration(){ return  mDuration; }
    public String getActualDuration(){ return mActualDuration; }

    public int getMaxRPM(){ return mMaxRPM; }
    public int getMaxWatt(){ return mMaxWatt; }

    public int getAvrRPM(){ return mAvrRPM; }
    public int getAvrWatt(){ return mAvrWatt; }

    public float getWork(){ return mWork; }

    public HashMap<Integer, Integer> getLevelMap(){
        return mLevelMap;
    }
    public HashMap<Integer, Integer> getWattMap(){ return mWattMap; }
    public HashMap<Integer, Integer> getRPMMap(){
        return mRPMMap;
    }
}
