package com.baidu.roocore.controller;

/**
 * Sends a key (500 up, 501 down, 502 left, 503 right, 504 ok, 505 back, 506 home, 507 power,
 * 509 volume up, 510 volume down, 511 menu) to the device. Returns 0 when queued.
 */
public interface IKeyController {
    int keyEvent(int keyCode);
}
