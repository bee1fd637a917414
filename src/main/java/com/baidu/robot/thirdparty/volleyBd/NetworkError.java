/*
 * Error for network-level failures, optionally holding a cause or a response.
 */
package com.baidu.robot.thirdparty.volleyBd;

public class NetworkError extends VolleyError{

    public NetworkError(){
    }

    public NetworkError(Throwable cause){
        super(cause);
    }

    public NetworkError(NetworkResponse response){
        super(response);
    }
}
