package com.soldalia.games.gunbo;

/**
 * Implemented by seven classes, which read nothing from it.
 */
interface Game_Defines
{
}
