package com.soldalia.games.gunbo;

/**
 * Implemented by Projectile and AvatarPlayer, which read nothing from it.
 */
interface Game_Defines
{
}
