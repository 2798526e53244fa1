/*
 * Holds event-to-state pairs in a fixed array that callers fill after construction.
 */
package com.soldalia.games.gunbo;

class TransitionTable {
    
    public TwoInt[] transitions;
    
    public TransitionTable(int numTransitions) {
        transitions = new TwoInt[numTransitions];
    }
    
    /**
     * Scans every pair, so the last match wins; a negative id or no match gives -1.
     */
    public int getTransition(int eventId) {
        int newState = -1;
        if (eventId >= 0) {
            for (int i = 0; i < transitions.length; i++) {
                if (transitions[i].item1 == eventId) {
                    newState = transitions[i].item2;
                }
            }
        }        
        return newState;
    }
}
