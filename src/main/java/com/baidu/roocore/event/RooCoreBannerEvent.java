/*
 * Marker type with no fields; an instance carries only its class identity.
 */
package com.baidu.roocore.event;

public class RooCoreBannerEvent {

}
