/*
 * Plain data holder for one movie's basic details: a preview, a buzz entry, lists of stars and
 * roles, and a synopsis, each kept as a nested class with public String fields and no logic. Each
 * outer field stays null until its setter is called, and getters return the stored reference as it
 * is, so an empty or missing list is whatever the caller set.
 */
package com.obsazo.nymfz.data;

import java.util.List;

public class BasicInfo {
    private BuzzeInfo buzzeInfo;
    private List<Starring> stars;
    private List<Role> roles;
    private Storysynopsis synopsis;
    private Preview preview;

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public BuzzeInfo getBuzzeInfo() {
        return buzzeInfo;
    }

    public void setBuzzeInfo(BuzzeInfo buzzeInfo) {
        this.buzzeInfo = buzzeInfo;
    }

    /**
     * Returns the list object that setStars stored, so a caller who changes it changes this object
     * too.
     */
    public List<Starring> getStars() {
        return stars;
    }

    public Storysynopsis getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(Storysynopsis synopsis) {
        this.synopsis = synopsis;
    }

    public void setStars(List<Starring> stars) {
        this.stars = stars;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    /**
     * The nested classes have no constructors or checks; any field left unassigned is null.
     */
    public static class Preview{
        public String movieName;
        public String describe;
        public String picLink;
        public String preLink;
    }

    public static class BuzzeInfo {
        public String dsc;
        public String picUrl;
        public String buzzeUrl;
    }

    public static class Starring {
        public String name;
        public String infoLink;
        public String picLink;
    }

    public static class Storysynopsis{
        public String describe;
    }

    public static class Role{
        public String name;
        public String picLink;
        public String infoLink;
    }
}
