/*
 * Holds one episode's data in four independent fields with plain getters and setters; nothing
 * checks or links them.
 */
package com.obsazo.nymfz.data;

/**
 * 单集剧情详情: 剧名, 剧情, 集数和播放地址
 */
public class PotDetial {
    private String name;
    private String detial;
    /**
     * Stored as an int, so it reads 0 until setNum is called.
     */
    private int num;
    private String playUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetial() {
        return detial;
    }

    public void setDetial(String detial) {
        this.detial = detial;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
