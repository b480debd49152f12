/*
 * Custom view that holds the game state: the stairs, the man, the score and the end flag. When
 * list is null, onDraw builds six stairs evenly down the view and a man one column wide, sized to
 * the current view, and then draws them. initial_all resets by clearing list and man, so the next
 * draw rebuilds them.
 */
package com.elsalin.goupstairs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Maze extends View {
    /**
     * Columns across the view; cell_size = width / 10, e.g. 1080 px gives 108 px for the man's
     * size and each stair's height.
     */
    int COL_NUM = 10;
    /**
     * Stair count; a jump is height / STR_NUM, matching the spacing between stairs.
     */
    int STR_NUM = 6;
    List<Stair> list;
    Man man;
    Random rand = new Random();
    int score = 0;
    boolean game_end;

    public Maze(Context context) {
        super(context);
    }

    public Maze(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Maze(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Maze(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        int cell_size = this.getWidth()/COL_NUM;

        if (list == null) {
            list = new ArrayList<>();
            man = new Man(list, cell_size, cell_size, getWidth(), getHeight());

            for(int i=0; i<STR_NUM; i++) {
                // Stair i starts at y = i * height / 6, e.g. height 1200 gives 0, 200, ..., 1000.
                list.add(new Stair(i*getHeight()/STR_NUM, cell_size, getWidth(), getHeight()));
            }
        }

        // Pass 1 draws the shadow, pass 0 the stairs and the man
        for (int i=1; i>=0; i--) {
            if (i == 1) p.setColor(Color.parseColor("#9C9C9C"));
            if (i == 0) p.setColor(Color.parseColor("#C9C9C9"));

            for (int j=0; j<list.size(); j++) {
                // Each rectangle is trimmed 10 px on the right and bottom; the i = 1 pass offsets
                // it by 5 px to draw the shadow.
                canvas.drawRect(new Rect(list.get(j).x +i*5, list.get(j).y +i*5, list.get(j).x +list.get(j).width-10 +i*5, list.get(j).y +list.get(j).height-10+i*5), p);
            }

            p.setTextSize(cell_size);
            if (i == 0) {
                // drawText places the glyph's baseline at man.y, the top of the stair he stands
                // on, so the figure appears on the stair.
                canvas.drawText("\uD83D\uDE2C", man.x +i*5, man.y +i*5, p);
            }
        }
    }

    void initial_all() {
        game_end = false;
        list = null;
        man = null;
        score = 0;
        this.postInvalidate();
    }

}
