/*
 * Base checked exception for these network errors. networkResponse keeps the response when one is
 * given and is null for every other constructor.
 */
package com.baidu.robot.thirdparty.volleyBd;

public class VolleyError extends Exception {

    /**
     * Final, so it is fixed at construction; check it for null before reading it.
     */
    public final NetworkResponse networkResponse;

    public VolleyError(){
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response){
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage){
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage ,Throwable reason){
        super(exceptionMessage,reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause){
        super(cause);
        networkResponse = null;
    }

}
