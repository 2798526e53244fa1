/*
 * Mutable int pair; TransitionTable keeps event id in item1, state in item2.
 */
package com.soldalia.games.gunbo;

class TwoInt {    
    int item1;
    int item2;
}
