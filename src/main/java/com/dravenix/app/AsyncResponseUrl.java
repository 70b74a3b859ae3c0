/*
 * Single-method callback: implementers receive one String result through processFinish.
 */
package com.dravenix.app;

public interface AsyncResponseUrl {
    void processFinish(String output);
}
