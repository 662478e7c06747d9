/*
 * Carries one named, typed reading whose six axis values remain plain text. Nothing here parses,
 * checks or converts them.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

/**
 * Sensor sample holder with gyro and accelerometer axes kept as strings. Name, uuid and type are
 * fixed at construction, while the six axis values can be replaced through setters.
 */
public class ExerciseData {

    private String mName;
    private String mUUID;
    /**
     * Caller-chosen integer with no range check. It cannot change after construction.
     */
    private int type;

    private String mGyroX;
    private String mGyroY;
    private String mGyroZ;

    private String mAccX;
    private String mAccY;
    private String mAccZ;

    public ExerciseData(String name, String uuid, int type, String gyroX, String gyroY, String gyroZ, String accX, String accY, String accZ){
        this.mName = name;
        this.mUUID = uuid;
        this.type = type;
        this.mGyroX = gyroX;
        this.mGyroY = gyroY;
        this.mGyroZ = gyroZ;
        this.mAccX = accX;
        this.mAccY = accY;
        this.mAccZ = accZ;
    }

    /**
     * Axis setters accept any string, including null or non-numeric text, and overwrite the value
     * without validation.
     */
    public void setGyroX(String gyroX){
        this.mGyroX = gyroX;
    }
    public void setGyroY(String gyroY){
        this.mGyroY = gyroY;
    }
    public void setGyroZ(String gyroZ){
        this.mGyroZ = gyroZ;
    }
    public void setAccX(String accX){ this.mAccX = accX; }
    public void setAccY(String accY){ this.mAccY = accY; }
    public void setAccZ(String accZ){
        this.mAccZ = accZ;
    }

    /**
     * Returns the name passed to the constructor.
     */
    public String getmExerName() {
        return mName;
    }
    public String getUUID(){
        return mUUID;
    }
    public int getType(){return type;}
    public String getGyroX(){return mGyroX;}
    public String getGyroY(){return mGyroY;}
    public String getGyroZ(){return mGyroZ;}
    public String getAccX(){return mAccX;}
    public String getAccY(){return mAccY;}
    public String getAccZ(){return mAccZ;}

}
