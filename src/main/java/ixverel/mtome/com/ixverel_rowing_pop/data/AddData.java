/*
 * Pairs a name with a uuid string in two public, mutable fields.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

public class AddData {
    public String name;
    public String uuid;

    public AddData(String name, String uuid){
        this.name = name;
        this.uuid = uuid;
    }
}
