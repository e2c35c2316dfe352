/*
 * Serializable pair of public float fields, passed around as two-component values such as blur
 * offsets.
 */
package com.vellefen.lightroom.core;

import java.io.Serializable;

public class Vec2  implements Serializable {

	public static final long serialVersionUID = 8953832831202944609L;
	public float x;
	public float y;
	
	public Vec2(float aX, float aY) {
		this.x = aX; this.y = aY;
	}
	
}
