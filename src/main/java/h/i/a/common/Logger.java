/*
 * Log helpers that prefix each message with the calling class, line and method and write it under
 * one fixed tag. The caller is taken from the current thread's stack trace at index 3, the frame
 * above the log method, so they must be called directly from the code being traced. Each one
 * writes nothing while the public static enabled flag is false.
 */
package h.i.a.common;

import android.util.Log;

public class Logger {
    /**
     * Public and static, so any code can switch all three methods off for the whole process.
     */
    public static boolean enabled = true;

    // Prefixes the message with the caller's class, line number and method name
    public static void logDebug(String message) {
        if (enabled) {
            // With fewer than three frames, only a fixed note is written, at error level, and the
            // message is dropped.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements.length < 3) {
                Log.e("AcmeBleSdk", "Stack to shallow");
            } else {

                String callerClassName = elements[3].getClassName();
                // Keeps the text after the last dot, so a nested class still shows as Outer$Inner.
                String simpleCallerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);

                String callerMethodName = elements[3].getMethodName();

                int callerLineNumber = elements[3].getLineNumber();

                // Produces text such as "[BleUtil:222 checkMacAndReady()] - message". The line
                // number can be negative when the runtime has no line information.
                String fullMessage = "[" + simpleCallerClassName + ":" + callerLineNumber + " " + callerMethodName + "()] - " + message;
                Log.d("AcmeBleSdk", fullMessage);
            }
        }

    }

    public static void logError(String message) {
        if (enabled) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String fullMessage = "";
            // Unlike the other two methods, this one needs at least four frames. Otherwise it
            // writes the fixed note in place of the message.
            if (elements.length < 4) {
                fullMessage = "Stack to shallow";
            } else {

                String callerClassName = elements[3].getClassName();
                String simpleCallerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);

                String callerMethodName = elements[3].getMethodName();

                int callerLineNumber = elements[3].getLineNumber();

                fullMessage = "[" + simpleCallerClassName + ":" + callerLineNumber + " " + callerMethodName + "()] - " + message;
            }
            Log.e("AcmeBleSdk", fullMessage);
        }

    }

    public static void logInfo(String message) {
        if (enabled) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements.length < 3) {
                Log.e("AcmeBleSdk", "Stack to shallow");
            } else {

                String callerClassName = elements[3].getClassName();
                String simpleCallerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);

                String callerMethodName = elements[3].getMethodName();

                int callerLineNumber = elements[3].getLineNumber();

                String fullMessage = "[" + simpleCallerClassName + ":" + callerLineNumber + " " + callerMethodName + "()] - " + message;
                // Same caller lookup and format as logDebug, but written at info level.
                Log.i("AcmeBleSdk", fullMessage);
            }
        }
    }
}
