/*
 * A mutable pair of an episode number and its text, with no checks; num reads 0 until set.
 */
package com.obsazo.nymfz.data;

/**
 * 剧情列表中的一集: 集数和剧情
 */
public class PotInfo {
    private int num;
    private String dsc;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDsc() {
        return dsc;
    }

    public void setDsc(String dsc) {
        this.dsc = dsc;
    }
}
