/*
 * Keeps a running point total; increase also takes negative deltas, so the total can drop below
 * zero.
 */
package com.selvoro.inapp.duelreaction;

public class Score
{
    private int score = 0;

    void increase(int score)
    {
        this.score += score;
    }

    int getScore()
    {
        return score;
    }

    void reset()
    {
        score = 0;
    }
}
