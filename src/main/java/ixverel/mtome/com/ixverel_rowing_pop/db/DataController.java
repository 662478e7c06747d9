package ixverel.mtome.com.ixverel_rowing_pop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper over module_info.db with two tables: List for paired sensor modules keyed by MODULE_UUID,
 * and EX_DATA for per-set averages. Get it through getDataController, not the constructor.
 */
public class DataController extends SQLiteOpenHelper {

    private static DataController instance = null;
    private SQLiteDatabase mSqLiteDatabase = null;
    /**
     * One ContentValues is shared by every insert and update, so each of those methods clears it
     * first. Otherwise keys from an earlier call would also be written.
     */
    private ContentValues mContentValues = null;

    // 데이터베이스 버전
    private static int DATABASE_VERSION = 1;

    // 사용자의 센서리스트를 저장하기 위한 테이블
    private static final String CREATE_TABLE = "create table List(" +
            "MODULE_NAME text not null, " +  // 블루투스 네임
            "MODULE_UUID text not null, " +  // 블루투스 UUID
            "MODULE_TYPE integer not null, " +  // 모듈 타입
            "GYRO_X text default null, " +  // 자이로센서 X 축 방향 값
            "GYRO_Y text default null, " +  // 자이로센서 Y 축 방향 값
            "GYRO_Z text default null, " +  // 자이로센서 Z 축 방향 값
            "MAGNET_X text not null, " +  // 마그넷센서 X 축 방향 값
            "MAGNET_Y text not null, " +  // 마그넷센서 Y 축 방향 값
            "MAGNET_Z text not null)";  // 마그넷센서 Z 축 방향 값

    // 사용자의 운동 데이터를 set별로 저장하기 위한 테이블
    private static final String CREATE_TABLE_EX_DATA = "create table EX_DATA(" +
            "NUM integer not null, " +  // 몇번째 세트인지를 나타내준다.
            "AVR_RPM integer not null, " +  // 1set 당 평균 rpm
            "AVR_WATT integer not null, " +  // 1set 당 평균 watt
            "AVR_LEVEL integer not null)";  // 1set 당 평균 level

    public DataController(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    // 싱글톤으로 사용하기 위해 데이터 컨트롤러 반환
    public static DataController getDataController(Context p_context) {
        // Only the first call's context is used. Later calls return the existing helper and ignore
        // p_context.
        if (instance == null)
            instance = new DataController(p_context, "module_info.db", null, DATABASE_VERSION);
        return instance;
    }

    { // 인스턴스 생성 시 쓰기 가능한 데이터베이스와 ContentValues 를 준비한다.
        // This runs right after the SQLiteOpenHelper constructor, so on a fresh install onCreate
        // runs here, before any query method can be called.
        mSqLiteDatabase = getWritableDatabase(); // mSqLiteDatabase 에 데이터 베이스 할당
        mContentValues = new ContentValues(); // mContentValues 초기화
    }

    // 테이블이 없을 때 실행
    @Override
    public void onCreate(SQLiteDatabase p_sqLiteDatabase) {
        // 다음과 같이 테이블에 대한 정의를 가진 sql 문 실행
        // 센서 리스트에 대한 테이블
        p_sqLiteDatabase.execSQL(CREATE_TABLE);
        // 운동 데이터에 대한 테이블
        p_sqLiteDatabase.execSQL(CREATE_TABLE_EX_DATA);
    }

    /**
     * p_nOldVersion: int DB version Before
     * p_nNewVersion: int DB version After
     */
    // 만약 테이블 구조가 변경되었을 때 실행되는 함수
    // 현재는 로그만 남긴다.
    @Override
    public void onUpgrade(SQLiteDatabase p_sqLiteDatabase, int p_nOldVersion, int p_nNewVersion) {
        // Raising DATABASE_VERSION leaves existing tables unchanged, because this method only
        // logs. Both tables are created only in onCreate.
        Log.e("mtome", "old : " + p_nOldVersion + " / new : " + p_nNewVersion);
    }

    //  데이터 베이스를 닫는다.
    @Override
    public synchronized void close() {
        mSqLiteDatabase.close(); // mSqLiteDatabase 를 닫는다.
        super.close(); // SQLiteOpenHelper close();
    }

    // 센서 리스트를 가져온다.
    public Cursor getSensorInfo() {
        // Distinct over all columns with no ordering, so fully identical rows come back once. The
        // caller must close the cursor.
        return mSqLiteDatabase.query(true, "List", null, null, null, null, null, null, null);
    }

    // 저장되었던 운동 데이터를 가져온다.
    public Cursor getExAvrData() {
        return mSqLiteDatabase.query(true, "EX_DATA", null, null, null, null, null, null, null);
    }

    // 센서가 이미 있는 센서인지 확인하기 위한 함수
    public boolean hasUUID(String UUID) {  // UUID 매개변수 = 블루투스 UUID

        Cursor cursor = mSqLiteDatabase.query("List", new String[]{"MODULE_UUID"}, "MODULE_UUID = ?", new String[]{UUID}, null, null, null, null);

        // True for one or more matches. MODULE_UUID has no unique constraint, so duplicates are
        // avoided only when callers check here before insertDBList.
        boolean hasUUID = cursor.getCount() > 0;
        cursor.close();
        return hasUUID;
    }

    // 센서 리스트에 센서 정보를 삽입하는 함수
    public boolean insertDBList(String p_strModuleName, String p_strModuleUUID, int p_nType, String p_strMagnetX, String p_strMagnetY, String p_strMagnetZ) {

        // mContentValues 초기화
        mContentValues.clear();

        // ContentValues 에 추가할 센서 데이터 put
        mContentValues.put("MODULE_NAME", p_strModuleName);
        // GYRO columns stay null until updateGyroData. A null name, UUID or magnet value breaks a
        // not null constraint, and insert then returns -1.
        mContentValues.put("MODULE_UUID", p_strModuleUUID);
        mContentValues.put("MODULE_TYPE", p_nType);
        mContentValues.put("MAGNET_X", p_strMagnetX);
        mContentValues.put("MAGNET_Y", p_strMagnetY);
        mContentValues.put("MAGNET_Z", p_strMagnetZ);

        // "List" TABLE 에 데이터 채우기
        return mSqLiteDatabase.insert("List", null, mContentValues) != -1;  // insert가 -1일 때는 실패를 의미하기에,

    }

    // 운동 데이터 세트를 차례대로 저장 (세트당 필요한 데이터를 차례대로 저장 넘버, 평균rpm, 평균watt, 평균 level)
    public boolean insertExData(int p_nExNum, int p_nExAvrRPM, int p_nExAvrWatt, int p_nExAvrLvel) {

        // mContentValues 초기화
        mContentValues.clear();

        // ContentValues 에 추가할 운동 데이터 put
        mContentValues.put("NUM", p_nExNum);
        mContentValues.put("AVR_RPM", p_nExAvrRPM);
        mContentValues.put("AVR_WATT", p_nExAvrWatt);
        mContentValues.put("AVR_LEVEL", p_nExAvrLvel);

        // "EX_DATA" TABLE 에 데이터 채우기
        return mSqLiteDatabase.insert("EX_DATA", null, mContentValues) != -1;  // insert가 -1일 때는 실패를 의미하기에,
    }

    // 자이로데이터 수정 ( UUID 값으로  업데이트 한다. )
    public int updateGyroData(String p_strModuleUUID, String p_strGyroX, String p_strGyroY, String p_strGyroZ) {
        // mContentValues 초기화
        mContentValues.clear();

        mContentValues.put("GYRO_X", p_strGyroX);
        mContentValues.put("GYRO_Y", p_strGyroY);
        mContentValues.put("GYRO_Z", p_strGyroZ);

        // Returns the number of rows changed: 0 for an unknown UUID, and more than 1 if the UUID
        // was stored twice.
        return mSqLiteDatabase.update("List", mContentValues, "MODULE_UUID = ?", new String[]{p_strModuleUUID});
    }

    // 모듈 타입 수정 ( UUID 값으로  업데이트 한다. )
    public int updateTypeData(String p_strModuleUUID, int p_nType) {

        // mContentValues 초기화
        mContentValues.clear();

        mContentValues.put("MODULE_TYPE", p_nType);

        return mSqLiteDatabase.update("List", mContentValues, "MODULE_UUID = ?", new String[]{p_strModuleUUID});
    }

    // 저장된 운동 데이터 삭제
    public int clearExData() {
        // A null where clause removes every row and returns how many were removed.
        return mSqLiteDatabase.delete("EX_DATA", null, null);
    }

    // 사용자 센서 리스트 데이터 삭제
    public int deleteSensorData() {
        return mSqLiteDatabase.delete("List", null, null);
    }
}
