/*
 * Holds the status and msg fields of the reply to a task claim request.
 */
package com.calvilin.lent.maike.entities;

/**
 * Description:领取任务返回
 */
public class GetTask {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
