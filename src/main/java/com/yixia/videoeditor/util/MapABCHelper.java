/*
 * Declares an empty public class with no fields or methods.
 */
package com.yixia.videoeditor.util;

public class MapABCHelper {

}
