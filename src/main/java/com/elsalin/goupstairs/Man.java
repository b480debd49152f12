/*
 * Models the player as a width-by-height box at (x, y), starting at the view's centre and sharing
 * the stair list with Maze. Each tick move() keeps x inside the view, then stands on a stair
 * through ground() or falls 15 px.
 */
package com.elsalin.goupstairs;

import java.util.List;

public class Man {
    int x;
    int y;
    int width;
    int height;
    int maze_width;
    int maze_height;
    List<Stair> list;

    Man(List<Stair> l, int w, int h, int mw, int mh) {
        x = mw/2;
        y = mh/2;
        width = w;
        height = h;
        maze_width = mw;
        maze_height = mh;
        list = l;
    }

    // Snaps onto a stair the man is standing on
    boolean ground() {
        // Matches a stair when x lies from stair.x - width to stair.x + width and y lies within
        // the stair's height.
        for (int i=0; i<list.size(); i++) {
            if (x >= list.get(i).x-width && x <= list.get(i).x+list.get(i).width
                    && y >= list.get(i).y && y <= list.get(i).y+list.get(i).height) {
                y = list.get(i).y;
                return true;
            }
        }

        return false;
    }

    // Returns true once the man has left the playing area
    boolean move() {
        // Play continues only while height < y < maze_height; leaving either end ends the game.
        if (y < maze_height && y > height) {
            if(x <= 0) x = 0;
            if(x >= maze_width-width) x = maze_width-width;

            if (ground()) return false;
            
            y += 15;
        } else {
            return true;
        }

        return false;
    }

}
