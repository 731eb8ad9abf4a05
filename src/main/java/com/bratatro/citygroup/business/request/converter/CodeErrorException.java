/*
 * Unchecked exception that carries a failed response's code, message and time for callers to
 * inspect.
 */
package com.bratatro.citygroup.business.request.converter;

import com.bratatro.citygroup.business.request.Result;

public class CodeErrorException extends RuntimeException {

    public int resultCode;

    public String resultMessage;

    public long systemTime;

    /**
     * Used when no envelope is at hand, so the message is a fixed default and the time comes from
     * the local clock.
     */
    public CodeErrorException(int resultCode) {
        super("未知异常");
        this.resultCode = resultCode;
        this.resultMessage = getMessage();
        this.systemTime = System.currentTimeMillis();
    }

    public CodeErrorException(Result result) {
        super(result.resultMessage == null ? "未知异常" : result.resultMessage);
        this.resultCode = result.resultCode;
        this.resultMessage = result.resultMessage;
        this.systemTime = result.systemTime;
    }
}
