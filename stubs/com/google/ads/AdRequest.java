/*
 * Stand-in for the old AdMob SDK's ad request; it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
