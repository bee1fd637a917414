/*
 * Error for a server-side failure, optionally holding the server's response.
 */
package com.baidu.robot.thirdparty.volleyBd;

public class ServerError extends VolleyError{

    public ServerError(NetworkResponse response){
        super(response);
    }

    public ServerError(){

    }
}
