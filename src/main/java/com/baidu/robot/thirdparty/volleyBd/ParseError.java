/*
 * Error for a response that cannot be parsed, optionally holding a cause or a response.
 */
package com.baidu.robot.thirdparty.volleyBd;

public class ParseError extends VolleyError {

    public ParseError(){
    }

    public ParseError(NetworkResponse response){
        super(response);
    }

    public ParseError(Throwable cause){
        super(cause);
    }
}
