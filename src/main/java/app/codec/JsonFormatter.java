/*
 * Pretty-prints JSON text by scanning it one character at a time, adding line breaks and tab
 * indentation around commas and brackets.
 */
package app.codec;

public class JsonFormatter {
    public static String formatJson(String str){
        // Null or empty input gives an empty string.
        if (str == null || "".equals(str)){
            return "";
        }
        int level = 0;
        char lastChar = 0;
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                switch (c) {
                    case ',':
                        builder.append(c);
                        // A comma right after a backslash is copied with no line break.
                        if (lastChar != '\\') {
                            builder.append('\n');
                            appendIndent(builder, level);
                        }
                        break;
                    case '[':
                    case '{':
                        builder.append(c);
                        builder.append('\n');
                        // Pre-increment puts the bracket's contents one tab deeper, e.g. {"a":1}
                        // becomes "{", newline, tab, "a":1, newline, "}".
                        appendIndent(builder, ++level);
                        break;
                    case '}':
                    case ']':
                        builder.append('\n');
                        // Pre-decrement lines the closer up with its opener; if level drops below
                        // zero, appendIndent adds nothing.
                        appendIndent(builder, --level);
                        builder.append(c);
                        break;
                    default:
                        builder.append(c);
                        break;
                }
                lastChar = c;
            }
            return builder.toString();
        } catch (Exception e) {
            // Any exception returns the input unchanged.
            return str;
        }
    }

    private static void appendIndent(StringBuilder builder, int level){
        for (int i = 0; i < level; i++) {
            builder.append('\t');
        }
    }
}
