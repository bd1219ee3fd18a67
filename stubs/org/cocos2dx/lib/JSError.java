// Stand-in for the Cocos2d-x engine: a script error carried to Crashlytics as an exception.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class JSError extends Exception {
    private static final String JS_CLASS = "JS";

    /**
     * The stack trace is the single script location url:line.
     */
    public JSError(String message, String url, int line) {
        super(message);
        setStackTrace(new StackTraceElement[]{
                new StackTraceElement(JS_CLASS, "<anonymous>", url, line)
        });
    }

    /**
     * The stack trace has one element per non-blank line of the script's stack text, in order.
     */
    public JSError(String message, String stack) {
        super(message);
        List<StackTraceElement> elements = new ArrayList<>();
        if (stack != null) {
            for (String stackLine : stack.split("\\r?\\n")) {
                String trimmed = stackLine.trim();
                if (!trimmed.isEmpty()) {
                    elements.add(new StackTraceElement(JS_CLASS, trimmed, null, -1));
                }
            }
        }
        setStackTrace(elements.toArray(new StackTraceElement[0]));
    }
}
