/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.yixia.videoeditor.model;

public class Visitor {

}
