package com.daldaza.hotgame;

import java.util.Random;

public class MyRandomGenerator{
    /**
     * @param to 區間上限, 可取
     * @return 1~to 之間的整數
     */
    public int getRandom( int to ) {
        // nextInt(to) gives 0..to-1, so the result is 1..to. For example, 6 gives 1 to 6.
        // to must be positive or nextInt throws.
        return new Random().nextInt(to) % to + 1;
    };

    /**
     * @param to 區間上限
     * @return 0~to 之間的浮點數
     */
    public float getRandom( float to ) {
        return new Random().nextFloat() * to;
    };

    /**
     * @param from 區間下限
     * @param to 區間上限
     * @return number of from~to
     */
    public float getRandom( float from,float to ) {
        // The result lies in [from, to). If from is greater than to, it falls between them,
        // counting down from from.
        return new Random().nextFloat() * (to - from) + from;
    };
}
