/*
 * Pairs an int cmd with an int success value; both start at zero and setters store any value.
 */
package com.zalsaria.net;

public class MessageAsk {

    private int cmd;
    private int success;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }


    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

}
