/*
 * Holds the state shared by every reply wrapper: the raw text, numeric code, msg, and either one
 * data value or a list. Subclasses implement parseData, which fills these through the setters and
 * protected fields, and isSuccess then compares the stored code with STATUS_OK.
 */
package com.lannonor.kandian.web.response;

import java.util.List;

public abstract class BaseResponse<T> {
    /**
     * 网络请求成功后的返回码
     */
    protected static final int STATUS_OK = 200;

    /**
     * Starts at 0 until parseData sets it, so isSuccess is false before parsing or when the reply
     * could not be parsed.
     */
    private int resultCode;
    private String msg;
    private String response;
    protected T data;
    protected List<T> listData;

    /**
     * 判断结果是否成功
     */
    public boolean isSuccess() {
        return (STATUS_OK == resultCode);
    }
    
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return this.response;
    }

    /**
     * Must be called before any getter; it is the only place the fields are filled.
     */
    public abstract void parseData(String jsonData);

    public T getData() {
        return this.data;
    }

    public List<T> getListData() {
        return this.listData;
    }
}
