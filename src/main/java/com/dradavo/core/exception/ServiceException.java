/*
 * Checked exception that BaseService throws, carrying a message and optionally the cause, such as
 * the SQLException behind a failed statement.
 */
package com.dradavo.core.exception;

/**
 * 业务服务异常
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
