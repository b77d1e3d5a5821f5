/*
 * Pairs a coordinate with the time it was recorded.
 */
package com.ixmetia.wixme.models;

import java.util.Date;

public class Position {
	Coordinate coords;
	Date timestamp;
	
	public Position(Coordinate coords, Date timestamp){
		this.coords = coords;
		this.timestamp = timestamp;
	}
}
