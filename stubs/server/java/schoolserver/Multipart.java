// School server stand-in: reads a POST body, application/x-www-form-urlencoded or multipart/form-data,
// into its text fields and uploaded files.
package schoolserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a POST body into text fields and uploaded files: a multipart/form-data body is cut at its
 * boundary into parts, each part's Content-Disposition name picks the field, and a part with a
 * filename becomes an Upload; any other content type is read as URL-encoded pairs. A repeated
 * field name keeps its last value, and a malformed multipart body stops parsing at the bad part
 * while keeping the parts read before it.
 */
final class Multipart {
    /** One file part: its field name, the client's file name and the bytes. */
    static final class Upload {
        final String field, fileName;
        final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"[^\"]+\"|[^;\\s]+)");

    final Map<String, String> fields = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();

    static Multipart parse(String contentType, byte[] body) {
        Multipart m = new Multipart();
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Matcher b = BOUNDARY.matcher(ct);
            if (b.find()) m.readParts(b.group(1).replace("\"", ""), body);
        } else {
            m.readUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
        }
        return m;
    }

    /** Files sent under the given field name. */
    List<Upload> files(String field) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : files) if (u.field.equals(field)) out.add(u);
        return out;
    }

    private void readUrlEncoded(String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void readParts(String boundary, byte[] body) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, new byte[] {'\r', '\n'}, pos);
            int headStop = headStart < 0 ? -1 : indexOf(body, headEnd, headStart);
            if (headStop < 0) return;
            int hs = headStart + 2;
            String headers = headStop > hs ? new String(body, hs, headStop - hs, StandardCharsets.UTF_8) : "";
            int dataStart = headStop + 4;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) return;
            addPart(headers, Arrays.copyOfRange(body, dataStart, dataEnd));
            pos = dataEnd + next.length;
        }
    }

    private void addPart(String headers, byte[] data) {
        String disposition = "";
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = line;
        }
        Matcher n = NAME.matcher(disposition);
        if (!n.find()) return;
        Matcher f = FILENAME.matcher(disposition);
        if (!f.find()) fields.put(n.group(1), new String(data, StandardCharsets.UTF_8));
        else if (!f.group(1).isEmpty() || data.length > 0) files.add(new Upload(n.group(1), f.group(1), data));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
