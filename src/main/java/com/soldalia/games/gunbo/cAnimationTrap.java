/*
 * Pairs an id with an AEERect area that starts out empty.
 */
package com.soldalia.games.gunbo;

class cAnimationTrap {    
    public AEERect area = new AEERect();    
    public int id;
    
    public cAnimationTrap() {
    }
}
