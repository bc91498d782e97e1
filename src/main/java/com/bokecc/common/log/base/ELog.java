/*
 * Static logging front end. Each level has a Class overload, which uses the class's simple name as
 * the tag and ignores a null class, and a String overload, which prefixes the content with
 * "sdk_bokecc:" and passes a level number to FwLog. The numbers are 1 error, 2 warn, 3 debug, 4
 * info and 5 verbose, and a lower number passes the dispatcher's level thresholds more easily.
 */
package com.bokecc.common.log.base;

public class ELog {

    /**
     * Throws even when reached by reflection, so the class is never instantiated.
     */
    private ELog() {
        throw new UnsupportedOperationException();
    }

    public static void e(Class<?> clz, String content) {
        if (clz == null)
            return;

        e(clz.getSimpleName(), content);
    }

    public static void e(String tag, String content) {
        dispatch(tag, "sdk_bokecc:" + content, 1);
    }

    public static void w(Class<?> clz, String content) {
        if (clz == null)
            return;

        w(clz.getSimpleName(), content);
    }

    public static void w(String tag, String content) {
        dispatch(tag, "sdk_bokecc:" + content, 2);
    }


    public static void d(Class<?> clz, String content) {
        if (clz == null)
            return;

        d(clz.getSimpleName(), content);
    }

    public static void d(String tag, String content) {
        dispatch(tag, "sdk_bokecc:" + content, 3);
    }

    public static void i(Class<?> clz, String content) {
        if (clz == null)
            return;

        i(clz.getSimpleName(), content);
    }

    public static void i(String tag, String content) {
        dispatch(tag, "sdk_bokecc:" + content, 4);
    }

    public static void v(Class<?> clz, String content) {
        if (clz == null)
            return;

        v(clz.getSimpleName(), content);
    }

    public static void v(String tag, String content) {
        dispatch(tag, "sdk_bokecc:" + content, 5);
    }

    /**
     * FwLog drops the record if FwLog.init has not created a dispatcher yet.
     */
    private static void dispatch(String tag, String content, int level){
        FwLog.dispatchLog(level, tag, content);
    }

}
