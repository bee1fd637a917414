/*
 * Error for failed authentication that may carry an Intent for resolving credentials. When it
 * holds one, getMessage returns a fixed prompt in place of the stored message.
 */
package com.baidu.robot.thirdparty.volleyBd;

import android.content.Intent;

public class AuthFailureError extends VolleyError {
    private Intent mResolutionIntent;

    public AuthFailureError(){
    }

    public AuthFailureError(Intent intent){
        this.mResolutionIntent = intent;
    }

    public AuthFailureError(NetworkResponse response){
        super(response);
    }

    public AuthFailureError(String message){
        super(message);
    }

    public AuthFailureError(String message, Exception exception){
        super(message,exception);
    }

    public Intent getResolutionIntent(){
        return this.mResolutionIntent;
    }

    @Override
    public String getMessage(){
        // Only the Intent constructor sets the intent, and it passes no message, so this branch
        // stands in for a message that would otherwise be null.
        if(this.mResolutionIntent != null){
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }
}
