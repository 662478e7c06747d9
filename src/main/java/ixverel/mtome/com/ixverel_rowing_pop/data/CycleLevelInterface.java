/*
 * Holds two fixed lookup tables indexed by a level from 1 to 30. The CYCLE_n tables give n
 * increasing values spread roughly evenly up to 30, and getLevel reads one entry from them. The
 * WATT_n pairs are read directly by ExDataManager.calWatt to turn an average RPM into watts.
 * Nothing else in the shown code reads these tables. Because the arrays are public and final only
 * in their reference, their entries can still be overwritten at runtime, and both readers would
 * pick up the changed values.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

public final class CycleLevelInterface {
    /**
     * CYCLE_n holds exactly n strictly increasing values. From CYCLE_2 onward the last value is
     * 30, while CYCLE_1 holds only 1. Valid positions for table n are therefore 1 through n.
     */
    public static final int[] CYCLE_1 = {1};
    public static final int[] CYCLE_2 = {15, 30};
    public static final int[] CYCLE_3 = {10, 20, 30};
    public static final int[] CYCLE_4 = {7, 15, 22, 30};
    public static final int[] CYCLE_5 = {6, 12, 18, 24, 30};
    public static final int[] CYCLE_6 = {5, 10, 15, 20, 25, 30};
    public static final int[] CYCLE_7 = {4, 8, 13, 17, 21, 26, 30};
    public static final int[] CYCLE_8 = {4, 8, 11, 15, 19, 23, 26, 30};
    public static final int[] CYCLE_9 = {3, 7, 10, 13, 17, 20, 23, 27, 30};
    public static final int[] CYCLE_10 = {3, 6, 9, 12, 15, 18, 21, 24, 27, 30};
    public static final int[] CYCLE_11 = {3, 5, 8, 11, 14, 16, 19, 22, 25, 27, 30};
    public static final int[] CYCLE_12 = {3, 5, 8, 10, 13, 15, 18, 20, 23, 25, 28, 30};
    public static final int[] CYCLE_13 = {2, 5, 7, 9, 12, 14, 16, 18, 21, 23, 25, 28, 30};
    public static final int[] CYCLE_14 = {2, 4, 6, 9, 11, 13, 15, 17, 19, 21, 24, 26, 28, 30};
    /**
     * CYCLE_15 is the even numbers and CYCLE_30 is every value from 1 to 30. Tables whose size
     * does not divide 30 have uneven gaps, for example CYCLE_7 steps by 4, 4, 5, 4, 4, 5, 4.
     */
    public static final int[] CYCLE_15 = {2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30};
    public static final int[] CYCLE_16 = {2, 4, 6, 8, 9, 11, 13, 15, 17, 19, 21, 23, 24, 26, 28, 30};
    public static final int[] CYCLE_17 = {2, 4, 5, 7, 9, 11, 12, 14, 16, 18, 19, 21, 23, 25, 26, 28, 30};
    public static final int[] CYCLE_18 = {2, 3, 5, 7, 8, 10, 12, 13, 15, 17, 18, 20, 22, 23, 25, 27, 28, 30};
    public static final int[] CYCLE_19 = {2, 3, 5, 6, 8, 9, 11, 13, 14, 16, 17, 19, 21, 22, 24, 25, 27, 28, 30};
    public static final int[] CYCLE_20 = {2, 3, 5, 6, 8, 9, 11, 12, 14, 15, 17, 18, 20, 21, 23, 24, 26, 27, 29, 30};
    public static final int[] CYCLE_21 = {1, 3, 4, 6, 7, 9, 10, 11, 13, 14, 16, 17, 19, 20, 21, 23, 24, 26, 27, 29, 30};
    public static final int[] CYCLE_22 = {1, 3, 4, 5, 7, 8, 10, 11, 12, 14, 15, 16, 18, 19, 20, 22, 23, 25, 26, 27, 29, 30};
    public static final int[] CYCLE_23 = {1, 3, 4, 5, 7, 8, 9, 10, 12, 13, 14, 16, 17, 18, 20, 21, 22, 23, 25, 26, 27, 29, 30};
    public static final int[] CYCLE_24 = {1, 3, 4, 5, 6, 8, 9, 10, 11, 13, 14, 15, 16, 18, 19, 20, 21, 23, 24, 25, 26, 28, 29, 30};
    public static final int[] CYCLE_25 = {1, 2, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 22, 23, 24, 25, 26, 28, 29, 30};
    public static final int[] CYCLE_26 = {1, 2, 3, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25, 27, 28, 29, 30};
    public static final int[] CYCLE_27 = {1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 28, 29, 30};
    public static final int[] CYCLE_28 = {1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26, 27, 28, 29, 30};
    public static final int[] CYCLE_29 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    public static final int[] CYCLE_30 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};

    // Per-level {slope, intercept} used to compute watts from RPM
    public static final float[] WATT_1 = {0.1928f, -4.685f};
    public static final float[] WATT_2 = {0.2802f, -5.9736f};
    public static final float[] WATT_3 = {0.3677f, -7.2623f};
    public static final float[] WATT_4 = {0.4551f, -8.5509f};
    public static final float[] WATT_5 = {0.5251f, -9.5818f};
    public static final float[] WATT_6 = {0.7265f, -12.8845f};
    public static final float[] WATT_7 = {0.8607f, -15.0864f};
    public static final float[] WATT_8 = {0.9950f, -17.2882f};
    public static final float[] WATT_9 = {1.1628f, -20.0405f};
    public static final float[] WATT_10 = {1.3260f, -22.0718f};
    public static final float[] WATT_11 = {1.4988f, -24.0464f};
    public static final float[] WATT_12 = {1.6716f, -26.0209f};
    public static final float[] WATT_13 = {1.8444f, -27.9955f};
    public static final float[] WATT_14 = {1.974f, -29.4764f};
    public static final float[] WATT_15 = {2.2167f, -32.0195f};
    public static final float[] WATT_16 = {2.4251f, -34.0941f};
    public static final float[] WATT_17 = {2.6336f, -36.1686f};
    public static final float[] WATT_18 = {2.842f, -38.2432f};
    public static final float[] WATT_19 = {3.0504f, -40.3177f};
    public static final float[] WATT_20 = {3.2965f, -43.1764f};
    public static final float[] WATT_21 = {3.5551f, -46.2964f};
    public static final float[] WATT_22 = {3.8137f, -49.4164f};
    public static final float[] WATT_23 = {4.0724f, -52.5364f};
    public static final float[] WATT_24 = {4.3310f, -55.6564f};
    public static final float[] WATT_25 = {4.5996f, -58.8500f};
    public static final float[] WATT_26 = {4.8716f, -62.0682f};
    public static final float[] WATT_27 = {5.1436f, -65.2864f};
    public static final float[] WATT_28 = {5.4156f, -68.5045f};
    public static final float[] WATT_29 = {5.7556f, -72.5273f};
    /**
     * Slopes rise with the level, so the same RPM yields more watts at higher levels. At 60 RPM,
     * level 10 gives 1.3260*60 - 22.0718 = 57.49, about 57 W.
     */
    public static final float[] WATT_30 = {6.0694f, -78.2891f};

    /**
     * Returns entry number position, counted from 1, of table CYCLE_level. For example,
     * getLevel(4, 2) reads CYCLE_4[1] = 15. A level outside 1..30 falls through to 0. A position
     * below 1 or above level throws ArrayIndexOutOfBoundsException.
     */
    public static int getLevel(int level, int position){
        switch(level) {
            case 1:
                return CYCLE_1[position - 1];
            case 2:
                return CYCLE_2[position - 1];
            case 3:
                return CYCLE_3[position - 1];
            case 4:
                return CYCLE_4[position - 1];
            case 5:
                return CYCLE_5[position - 1];
            case 6:
                return CYCLE_6[position - 1];
            case 7:
                return CYCLE_7[position - 1];
            case 8:
                return CYCLE_8[position - 1];
            case 9:
                return CYCLE_9[position - 1];
            case 10:
                return CYCLE_10[position - 1];
            case 11:
                return CYCLE_11[position - 1];
            case 12:
                return CYCLE_12[position - 1];
            case 13:
                return CYCLE_13[position - 1];
            case 14:
                return CYCLE_14[position - 1];
            case 15:
                return CYCLE_15[position - 1];
            case 16:
                return CYCLE_16[position - 1];
            case 17:
                return CYCLE_17[position - 1];
            case 18:
                return CYCLE_18[position - 1];
            case 19:
                return CYCLE_19[position - 1];
            case 20:
                return CYCLE_20[position - 1];
            case 21:
                return CYCLE_21[position - 1];
            case 22:
                return CYCLE_22[position - 1];
            case 23:
                return CYCLE_23[position - 1];
            case 24:
                return CYCLE_24[position - 1];
            case 25:
                return CYCLE_25[position - 1];
            case 26:
                return CYCLE_26[position - 1];
            case 27:
                return CYCLE_27[position - 1];
            case 28:
                return CYCLE_28[position - 1];
            case 29:
                return CYCLE_29[position - 1];
            case 30:
                return CYCLE_30[position - 1];
        }
        return 0;
    }
}
