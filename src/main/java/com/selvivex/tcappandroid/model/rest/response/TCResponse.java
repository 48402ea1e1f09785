/*
 * Base for responses whose payload of type T is exposed through getData.
 */
package com.selvivex.tcappandroid.model.rest.response;

public abstract class TCResponse<T> {
    public abstract T getData();
}
