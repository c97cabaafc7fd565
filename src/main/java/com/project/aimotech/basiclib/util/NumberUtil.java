/*
 * Finds the position of the smallest value in a set of ints, returning the first position when
 * values tie.
 */
package com.project.aimotech.basiclib.util;

/**
 * 与数值有关的工具方法
 */
public class NumberUtil {

    /**
     * 求一组数的最小值，返回值第一次出现的位置
     *
     * @param numbers 需要进行比较的一组int值
     * @return 这组数最小值的第一次出现的位置
     */
    public static int getMinimum(int... numbers) {
        // An empty argument list throws at numbers[0]. The strict < keeps the earliest index on
        // ties: (5, 2, 2) gives 1.
        int minnumber = numbers[0];
        int pos = 0;
        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i] < minnumber) {
                minnumber = numbers[i];
                pos = i;
            }
        }
        return pos;
    }
}
