// Stand-in for the core library's string formatting helper, which is not here: a working
// replacement for the placeholders this library uses.
package agi.foundation.compatibility;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String operations.
 */
public final class StringHelper {
    private static final Pattern s_placeholder = Pattern.compile("\\{(\\d+)(?::E(\\d+))?\\}");

    private StringHelper() {
    }

    /**
     * Replaces each placeholder in a format with an argument. {@code {0}} stands for the first
     * argument as text; {@code {0:E3}} for the first argument, a number, in exponent notation
     * with three decimals and an exponent of at least three digits, such as {@code 8.936E+003}.
     *
     * @param format The format.
     * @param args The arguments.
     * @return The formatted text.
     */
    public static String format(String format, Object[] args) {
        Matcher matcher = s_placeholder.matcher(format);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            Object arg = args[Integer.parseInt(matcher.group(1))];
            String text;
            if (matcher.group(2) == null) {
                text = String.valueOf(arg);
            } else {
                // Java writes the exponent with two digits at least; this format wants three.
                String[] parts = String.format(Locale.ROOT, "%." + matcher.group(2) + "E", (Number) arg).split("E");
                int exponent = Integer.parseInt(parts[1]);
                text = parts[0] + "E" + (exponent < 0 ? "-" : "+") + String.format(Locale.ROOT, "%03d", Math.abs(exponent));
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(text));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
