/*
 * Holds player index constants, the configured player count and the index of the player who moved
 * last.
 */
package com.selvoro.inapp.duelreaction;

public class Player
{
    static final int PLAYER1 = 0;
    static final int PLAYER2 = 1;
    static final int PLAYER3 = 2;
    static final int PLAYER4 = 3;
    private int maxPlayers = 1;
    private int lastMove;
    
    Player(int maxPlayers)
    {
        this.maxPlayers = maxPlayers;
    }
    
    int getMaxPlayers()
    {
        return maxPlayers;
    }
    
    /**
     * PLAYER1 maps to PLAYER2 and every other index maps to PLAYER1, so pairings are only ever
     * between the first two players.
     */
    int getEnemy(int player)
    {
        if (player == PLAYER1)
        {
            return PLAYER2;
        }
        else
        {
            return PLAYER1;
        }
    }
    
    void setLastMove(int player)
    {
        lastMove = player;
    }
    
    /**
     * Before setLastMove is first called this returns 0, which equals PLAYER1.
     */
    int getLastMove()
    {
        return lastMove;
    }
    
    boolean hasLastMove(int lastMove)
    {
        return (lastMove == this.lastMove) ? true : false;
    }
}
