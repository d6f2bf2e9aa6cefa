/*
 * Stand-in for the framework client library's HookedTarget (libxposed service), which no registry
 * serves: a running process that loaded the module, named by its process name, with the state of
 * the module code it runs. Whoever plays the framework sets the state.
 */
package io.github.libxposed.service;

public final class HookedTarget {
    public enum State {
        UP_TO_DATE, RELOADING, STALE
    }

    private final String processName;
    private volatile State state;

    public HookedTarget(String processName, State state) {
        this.processName = processName;
        this.state = state;
    }

    public String getProcessName() {
        return processName;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
