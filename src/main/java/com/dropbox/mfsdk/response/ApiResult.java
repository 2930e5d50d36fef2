package com.dropbox.mfsdk.response;

/**
 * The server's envelope: status "success" or another word, a message code, the data and a
 * message.
 */
public class ApiResult<T> {
    public String status;
    public int messageCode;
    public T data;
    public String message;
}
