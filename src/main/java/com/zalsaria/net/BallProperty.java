/*
 * Mutable holder for one record of numeric values and two strings, tied to an email string. Each
 * field has a plain getter and setter pair with no checks or conversions, so values are stored
 * exactly as given and read back unchanged. Fields hold Java defaults (null strings, zero numbers)
 * until set, and no order of calls is required.
 */
package com.zalsaria.net;

public class BallProperty {

    /**
     * Null until setEmail is called; no format check is made on it.
     */
    private String email;
    /**
     * Int fields such as style and backHand accept any value; no range is enforced here.
     */
    private int style;
    private float maxSpeed;
    private float maxStrength;
    private int hitmoment; // 发力时间
    private float angleFace;
    private float angleStick;
    private int backHand;
    private int dataLength;
    /**
     * Kept as free text and never parsed, so any time format passes through as given.
     */
    private String playTime;
    private float kaluli;
    private float score;
    /**
     * extend1 to extend3 are plain floats that start at 0 and are read and written like the other
     * fields; this class gives them no meaning.
     */
    private float extend1;
    private float extend2;
    private float extend3;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getMaxStrength() {
        return maxStrength;
    }

    public void setMaxStrength(float maxStrength) {
        this.maxStrength = maxStrength;
    }

    public int getHitmoment() {
        return hitmoment;
    }

    public void setHitmoment(int hitmoment) {
        this.hitmoment = hitmoment;
    }

    public float getAngleFace() {
        return angleFace;
    }

    public void setAngleFace(float angleFace) {
        this.angleFace = angleFace;
    }

    public float getAngleStick() {
        return angleStick;
    }

    public void setAngleStick(float angleStick) {
        this.angleStick = angleStick;
    }

    public int getBackHand() {
        return backHand;
    }

    public void setBackHand(int backHand) {
        this.backHand = backHand;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public float getKaluli() {
        return kaluli;
    }

    public void setKaluli(float kaluli) {
        this.kaluli = kaluli;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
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
