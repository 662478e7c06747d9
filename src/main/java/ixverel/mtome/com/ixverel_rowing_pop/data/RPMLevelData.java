/*
 * Immutable pairing of an rpm value with a level, fixed in the constructor and read through two
 * getters.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

public class RPMLevelData {

    private int rpm = 0, lvl = 0;

    public RPMLevelData(int rpm, int lvl) {
        this.rpm = rpm;
        this.lvl = lvl;
    }

    public int getRpm() { return rpm; }
    public int getLvl(){
        return lvl;
    }
}
