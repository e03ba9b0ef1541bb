// Stand-in replacement for the ViewAnimator library (com.github.florent37.viewanimator), which the registry
// does not serve: only the members the app calls, written from its callers.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    /** Called when an animation step has ended, before the next step of its chain starts. */
    interface Stop {
        void onStop();
    }
}
