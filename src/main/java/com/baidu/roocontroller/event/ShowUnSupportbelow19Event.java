/*
 * Empty type with no fields or methods beyond the default constructor.
 */
package com.baidu.roocontroller.event;

public class ShowUnSupportbelow19Event {
}
