package com.tencent.igame.priority.sdk.common.task;

/**
 * Result of a request or task: a code (0 is success), a message and an optional data string.
 */
public class TaskResult {

    private int result;

    private String errorMsg = "";

    private String data = "";

    public TaskResult() {
    }

    public TaskResult(int result, String errorMsg) {
        this.result = result;
        this.errorMsg = errorMsg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "[Result]=" + result + " [ErrorMsg]=" + errorMsg;
    }
}
