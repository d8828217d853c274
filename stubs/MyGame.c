/* Stand-in for libMyGame, the game's native library (the cocos2d-x engine and the game, not
 * rebuilt here). FullActivity loads it in its static block; Java calls none of its native
 * methods, so it holds nothing. */
