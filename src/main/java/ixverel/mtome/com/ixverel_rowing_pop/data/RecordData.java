/*
 * Immutable holder for three ints (mKcall, mMinute, mOrder), fixed at construction and returned by
 * the getters unchanged, with no checks or conversion.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

public class RecordData {

    private int mKcall;
    private int mMinute;
    private int mOrder;

    public RecordData(int mKcall, int mMinute, int mOrder) {
        this.mKcall = mKcall;
        this.mMinute = mMinute;
        this.mOrder = mOrder;
    }

    public int getmKcall() {
        return mKcall;
    }

    public int getmMinute() {
        return mMinute;
    }

    public int getmOrder() {
        return mOrder;
    }
}
