package com.baidu.roocontroller.disconnectmask;

/**
 * What the disconnect mask view tells the one who drives it.
 */
public interface DisconnectListener {
    void onMaskClicked();

    void onAttached(DisconnectMaskView view);

    void onDetached(DisconnectMaskView view);
}
