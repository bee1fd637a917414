package com.baidu.roocore.voice;

/**
 * Sends text for the TV to act on. Returns -1 for null text, 0 when sent.
 */
public interface IVoiceController {
    int voice(String text);
}
