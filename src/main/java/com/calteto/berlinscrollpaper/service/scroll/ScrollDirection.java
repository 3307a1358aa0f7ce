/*
 * Names the two directions a scroll can take, upward or downward.
 */
package com.calteto.berlinscrollpaper.service.scroll;

public enum ScrollDirection {
   
	UP,
	
	DOWN
}
