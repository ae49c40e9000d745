/*
 * Stores five int values and one int array, each with a plain getter and setter; nothing is
 * checked or derived.
 */
package net.fenvaro.eq.bassbooster.entity;

public class Theme {
    private int totalSwitch;
    private int arcProgressView;
    private int arcPercentBg;
    private int eqSeekBarBg;
    private int arcPoint;
    /**
     * Kept by reference, so changes made through the array returned by getColorBar show up in this
     * Theme.
     */
    private int[] colorBar;

    public void setTotalSwitch(int totalSwitch) {
        this.totalSwitch = totalSwitch;
    }

    public void setArcProgressView(int arcProgressView) {
        this.arcProgressView = arcProgressView;
    }

    public void setArcPercentBg(int arcPercentBg) {
        this.arcPercentBg = arcPercentBg;
    }

    public void setEqSeekBarBg(int eqSeekBarBg) {
        this.eqSeekBarBg = eqSeekBarBg;
    }

    public int getTotalSwitch() {
        return totalSwitch;
    }

    public int getArcProgressView() {
        return arcProgressView;
    }

    public int getArcPercentBg() {
        return arcPercentBg;
    }

    public int getEqSeekBarBg() {
        return eqSeekBarBg;
    }

    public void setArcPoint(int arcPoint) {
        this.arcPoint = arcPoint;
    }

    public int getArcPoint() {
        return arcPoint;
    }

    public int[] getColorBar() {
        return colorBar;
    }

    public void setColorBar(int[] colorBar) {
        this.colorBar = colorBar;
    }
}
