/*
 * Carries an animation state together with its start time and current time.
 */
package com.soldalia.games.gunbo;

public class animUpdateObj {
    long startTime;
    long currTime;
    int state;
    
    public animUpdateObj(int stateIn, long startTimeIn, long currTimeIn) {
        state = stateIn;
        startTime = startTimeIn;
        currTime = currTimeIn;
    }
}
