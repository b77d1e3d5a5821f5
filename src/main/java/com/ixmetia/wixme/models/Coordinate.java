/*
 * An empty model type with no fields or methods.
 */
package com.ixmetia.wixme.models;

public class Coordinate {
}
