/*
 * Serializable status code that a response stores in its Bundle, telling whether it marks an error
 * and exposing error detail of type T.
 */
package com.samsung.smartview.service.emp.spi.message;

import java.io.Serializable;

public interface EmpStatusCode<T> extends Serializable {
    boolean hasError();

    T getError();

    static final String EMP_STATUS_CODE_KEY = EmpStatusCode.class.getSimpleName();
}
