/*
 * Stand-in for the maker's own logging library (io.fi0x.javalogger), which is not taken from a
 * registry. Only the calls JavaSynth makes are here: each writes one line to standard error.
 */
package io.fi0x.javalogger.logging;

public class LOG
{
    private LOG()
    {
    }

    public static void ERROR(String message, String prefix, int code, Exception e)
    {
        print("ERROR", message, prefix, code, e);
    }

    public static void WARN(String message, String prefix, int code, Exception e)
    {
        print("WARNING", message, prefix, code, e);
    }

    public static void WARN(String message, String prefix, int code)
    {
        print("WARNING", message, prefix, code, null);
    }

    private static void print(String level, String message, String prefix, int code, Exception e)
    {
        System.err.println("[" + level + "] [" + prefix + "] (" + code + ") " + message + (e == null ? "" : ": " + e));
    }
}
