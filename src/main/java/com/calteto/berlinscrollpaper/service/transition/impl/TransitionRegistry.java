/*
 * Maps string ids to one shared instance per transition, so state such as an angle, alpha or
 * offset carries over between uses.
 */
package com.calteto.berlinscrollpaper.service.transition.impl;

import com.calteto.berlinscrollpaper.service.transition.Transition;

import java.util.HashMap;
import java.util.Map;

public class TransitionRegistry {

    private Map<String, Transition> transitions = new HashMap<>();

    /**
     * Package-private; the single instance comes from TransitionRegistryHolder.
     */
    TransitionRegistry() {
        transitions.put("fade", new FadeTransition());
        transitions.put("rotate", new RotateTransition());
        transitions.put("slide", new SlideTransition());
        transitions.put("none", new NoneTransition());
    }

    public static TransitionRegistry getInstance() {
        return TransitionRegistryHolder.INSTANCE;
    }

    public Transition get(String id) {
        // An unknown id yields null.
        return transitions.get(id);
    }
}
