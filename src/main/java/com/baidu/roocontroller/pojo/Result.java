/*
 * Outcome flags for a load: whether it succeeded and whether new data came back.
 */
package com.baidu.roocontroller.pojo;

public class Result {
    public boolean success = true;
    public boolean getNew  = true;

    /**
     * Both field initializers are always overwritten here.
     */
    public Result(boolean success, boolean getNew){
        this.getNew = getNew;
        this.success = success;
    }
}
