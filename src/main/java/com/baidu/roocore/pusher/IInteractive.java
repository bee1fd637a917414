package com.baidu.roocore.pusher;

/**
 * Marks a pusher or launcher that needs the user to act on the TV.
 */
public interface IInteractive {

    interface ICallBack {
        /**
         * The step that needs the user on the TV has begun.
         */
        void onActive(IInteractive interactive);
    }
}
