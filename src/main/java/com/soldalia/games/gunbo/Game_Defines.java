package com.soldalia.games.gunbo;

/**
 * Game constants. The code uses them as literals now, so none is declared here.
 */
interface Game_Defines
{
}
