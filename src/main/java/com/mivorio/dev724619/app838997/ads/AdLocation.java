/*
 * Holds a single constant, so CONTENT is the only placement callers can pass.
 */
package com.mivorio.dev724619.app838997.ads;

/**
 * The places on screen where an ad can be shown.
 */
public enum AdLocation {
    CONTENT
}
