/*
 * Stand-in for the framework client library's HotReloadResult (libxposed service), which no
 * registry serves: the outcome of a hot reload and the framework's message about it.
 */
package io.github.libxposed.service;

public record HotReloadResult(Status status, String message) {
    public enum Status {
        SUCCEEDED, IN_PROGRESS, FAILED
    }
}
