/*
 * Groups the level codes as int constants.
 */
package com.telrizo.smt.entity;

/**
 * 等级： 0 管理员，1 市代理，2 地区代理
 */
public class Leve {
    /**
     * There are ten distinct values, 0 through 9. The names do not rise with the values: FOUR is
     * 3, ONE is 6 and FIVE is 9.
     */
    public static final int ADMIN = 0;
    public static final int CITYAGENT = 1;
    public static final int AREAAGENT = 2;
    public static final int FOUR = 3;
    public static final int THREE = 4;
    public static final int TWO = 5;
    public static final int ONE = 6;
    public static final int VIP = 7;
    public static final int Member = 8;
    public static final int FIVE = 9;
}
