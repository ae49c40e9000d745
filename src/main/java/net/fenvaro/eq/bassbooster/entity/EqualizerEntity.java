/*
 * Holds one named equalizer preset: an integer ID, a name and an array of band values. Cloning
 * also copies the band array, so editing a clone's bands leaves the original preset untouched.
 */
package net.fenvaro.eq.bassbooster.entity;

public class EqualizerEntity implements Cloneable {
    private  int  ID;
    private  String name;
    private  int[]  value;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public int[] getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(int[] value) {
        this.value = value;
    }

    @Override
    public Object clone(){
        EqualizerEntity e = null;
        try {
            e = (EqualizerEntity) super.clone();
            e.value = value.clone();
        } catch (Exception ex) {
        }
        return e;
    }

}
