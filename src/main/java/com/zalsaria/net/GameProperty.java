/*
 * Mutable holder for one session record: an email, start and end time strings and several float
 * totals, each with a plain getter and setter. Every field is explicitly set to null or 0.0f, the
 * same as Java's defaults, so a record read before any setter shows null strings and zero numbers.
 */
package com.zalsaria.net;

public class GameProperty {

    private String email = null;
    /**
     * Start and end are plain strings; nothing parses them or checks that the end follows the
     * start.
     */
    private String startTime = null;
    private String endTime = null;
    /**
     * Setters store any float unchanged, including negative or NaN values.
     */
    private float maxSpeed = 0.0f;
    private float maxStrength = 0.0f;
    private float score = 0.0f;
    private float kaluli = 0.0f;
    private float extend1 = 0.0f;
    private float extend2 = 0.0f;
    private float extend3 = 0.0f;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getKaluli() {
        return kaluli;
    }

    public void setKaluli(float kaluli) {
        this.kaluli = kaluli;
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
