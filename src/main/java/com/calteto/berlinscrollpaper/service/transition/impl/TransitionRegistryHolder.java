/*
 * Builds the single registry on first use of this class, with JVM class initialization guarding
 * its creation.
 */
package com.calteto.berlinscrollpaper.service.transition.impl;

class TransitionRegistryHolder {

    static final TransitionRegistry INSTANCE = new TransitionRegistry();
}
