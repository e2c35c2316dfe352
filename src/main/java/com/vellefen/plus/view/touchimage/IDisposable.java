/*
 * Declares a single no-argument dispose() method for implementers to define.
 */
package com.vellefen.plus.view.touchimage;

public interface IDisposable {

	void dispose();
}
