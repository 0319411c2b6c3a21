/*
 * Priority levels for queued jobs; a larger value runs sooner.
 */
package cn.renrevan.hezuapp.jobs;

public class Priority {

    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;
}
