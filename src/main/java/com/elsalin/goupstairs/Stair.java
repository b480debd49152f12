/*
 * A horizontal bar at (x, y) with a random width. It moves 5 px down per move() call and wraps
 * from the bottom back to the top with a new x and width.
 */
package com.elsalin.goupstairs;

import java.util.Random;

public class Stair {
    int x;
    int y;
    int width;
    int height;
    int maze_width;
    int maze_height;
    Random rand = new Random();

    Stair(int y, int height, int mw, int mh) {
        this.y = y;
        this.height = height;
        maze_width = mw;
        maze_height = mh;
        random();
    }

    void random() {
        do {
            x = rand.nextInt(maze_width);
            // Width is maze_width/4 plus up to maze_width/3, retried until x + width + height
            // fits; maze_width must be at least 3, or nextInt throws.
            width = rand.nextInt(maze_width/3) + maze_width/4;
        } while (x + width + height >= maze_width);
    }

    // Scrolls down; wraps to the top with a new position and returns true
    boolean move() {
        y += 5;
        if (y >= maze_height) {
            // Keeps any overshoot, e.g. height 1200 and y 1203 give 3.
            y = y - maze_height;
            random();
            return true;
        }

        return false;
    }

}
