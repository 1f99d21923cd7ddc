/*
 * Marker display states; MarkerImageFactory indexes its backgrounds by their order.
 */
package com.selnorio.sell.ui.house.location;

public enum MarkerState {
	NORMAL,
	READ,
	PRESSED
}
