/*
 * Mutable holder for one row of ranked results per user: identity strings, an int count, float
 * values, a text field and two forms of image data. Each field has a getter and setter that store
 * and return the value as is, with no copy or check. Strings and the image array start null and
 * numbers start at zero, so a record read before setting shows those defaults.
 */
package com.zalsaria.net;

public class RankedData {

    private String user_email = null;
    private String user_name = null;
    private int counts = 0;
    private float max_speed = 0.0f;
    private float max_strength = 0.0f;
    private float grade = 0.0f;
    private float kaluli = 0.0f;
    private String talk = null;
    /**
     * image2 is a separate String, not derived from the byte array or kept in step with it.
     */
    private String image2 = null;
    /**
     * The array reference itself is kept, so a caller that changes the array after setImage, or
     * after getImage, changes this record's image too.
     */
    private byte[] image = null;
    /**
     * ranked is a float, unlike the int counts, and is stored without rounding.
     */
    private float ranked = 0.0f;
    private float extend1 = 0.0f;
    private float extend2 = 0.0f;
    private float extend3 = 0.0f;

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public float getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(float max_speed) {
        this.max_speed = max_speed;
    }

    public float getMax_strength() {
        return max_strength;
    }

    public void setMax_strength(float max_strength) {
        this.max_strength = max_strength;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public float getKaluli() {
        return kaluli;
    }

    public void setKaluli(float kaluli) {
        this.kaluli = kaluli;
    }

    public String getTalk() {
        return talk;
    }

    public void setTalk(String talk) {
        this.talk = talk;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public float getRanked() {
        return ranked;
    }

    public void setRanked(float ranked) {
        this.ranked = ranked;
    }

    public float getExtend1() {
        return extend1;
    }

    public void setExtend1(float extend1) {
        this.extend1 = extend1;
    }

    public float getExtend2() {
        return extend2;
    }

    public void setExtend2(float extend2) {
        this.extend2 = extend2;
    }

    public float getExtend3() {
        return extend3;
    }

    public void setExtend3(float extend3) {
        this.extend3 = extend3;
    }

}
