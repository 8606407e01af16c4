package backend;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The backend stand-in's replies: the success and failure envelopes, written as JSON. */
public class Json {

    /** {"success":true} with the given fields beside it. */
    public static String ok(Map<String, ?> fields) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.putAll(fields);
        return write(reply);
    }

    public static String ok() {
        return ok(new LinkedHashMap<String, Object>());
    }

    /** A list answer: its rows as the one array member, "list". */
    public static String list(List<? extends Map<String, ?>> rows) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("list", rows);
        return ok(reply);
    }

    /** Ten rows of the list from the offset "start"; an empty first page is a failure with the message. */
    public static String page(List<? extends Map<String, ?>> rows, String start, String emptyMessage) {
        int from = start.matches("\\d+") ? Integer.parseInt(start) : 0;
        if (from == 0 && rows.isEmpty()) {
            return fail("0003", emptyMessage);
        }
        return list(rows.subList(Math.min(from, rows.size()), Math.min(from + 10, rows.size())));
    }

    public static String fail(String errcode, String errmsg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", false);
        reply.put("errcode", errcode);
        reply.put("errmsg", errmsg);
        return write(reply);
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(first ? "" : ",");
                write(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
                first = false;
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                out.append(first ? "" : ",");
                write(item, out);
                first = false;
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
        }
    }
}
