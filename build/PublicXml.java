// Build helper, run as a single-file program: keeps the app's R.java ids when aapt compiles the resources.
//   gen   <R.java> <res dir> <public.xml out>   pins every resource that exists in res to the id R.java gives it
//   check <R.java> <aapt's R.java>              fails when aapt gave a resource another id than R.java
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Regexes for reading R.java lines and resource XML; every match uses find(), so the text may sit
 * anywhere on a line.
 */
public class PublicXml {

    /**
     * Matches a nested R class declaration; its name becomes the resource type for every int field
     * that follows it.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Matches one int field per line with a decimal or hex value; int[] fields never match because
     * of the brackets.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (-?\\d+|0x[0-9a-fA-F]+);");
    /**
     * Captures the tag name, the name attribute and the attributes after it in a values opening
     * tag; group 0 is the whole tag.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|bool|integer|plurals|string-array|integer-array|array|attr|item)\\b[^>]*?\\bname=\"([^\"]+)\"([^>]*)>");
    private static final Pattern ITEM_TYPE = Pattern.compile("\\btype=\"(\\w+)\"");
    /**
     * Finds ids declared inline with @+id/ in any XML file, layouts and values alike.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    /** type -> (name -> id) of every int field of an R class, styleable left out. */
    static Map<String, Map<String, Integer>> readR(Path file) throws IOException {
        // Types keep their order from R.java; names inside each type are sorted by the TreeMap.
        Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
        // Fields seen before the first class line have no type and are skipped.
        String type = null;
        for (String line : Files.readAllLines(file)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            if (f.find() && type != null && !type.equals("styleable")) {
                // Integer.decode reads both number forms, e.g. 0x7f080000 and 2131230720 give the
                // same id.
                r.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
            }
        }
        return r;
    }

    /** type -> (R field name -> resource name) of what the res folder holds. */
    static Map<String, Map<String, String>> readRes(Path res) throws IOException {
        // Sorted by type, then by R field name, so the generated XML has a stable order from run
        // to run.
        Map<String, Map<String, String>> found = new TreeMap<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The type is the folder name up to its first dash, e.g. drawable-hdpi gives
                // drawable and values-zh gives values.
                String dir = file.getParent().getFileName().toString();
                String type = dir.split("-")[0];
                String fileName = file.getFileName().toString();
                // Only XML files are read; any other file gets empty text, so it adds no ids.
                String text = fileName.endsWith(".xml") ? Files.readString(file) : "";
                if (type.equals("values")) {
                    Matcher m = VALUE.matcher(text);
                    while (m.find()) {
                        String kind = m.group(1);
                        // An item tag takes its kind from its type attribute, or an empty kind
                        // when it has none; string-array and integer-array fold into array.
                        if (kind.equals("item")) {
                            Matcher t = ITEM_TYPE.matcher(m.group(0));
                            kind = t.find() ? t.group(1) : "";
                        } else if (kind.endsWith("array")) {
                            kind = "array";
                        }
                        add(found, kind, m.group(2));
                    }
                } else {
                    // Outside values the resource name is the file name up to its first dot, e.g.
                    // bg.9.png gives bg.
                    add(found, type, fileName.substring(0, fileName.indexOf('.')));
                }
                Matcher ids = NEW_ID.matcher(text);
                while (ids.find()) {
                    add(found, "id", ids.group(1));
                }
            }
        }
        return found;
    }

    private static void add(Map<String, Map<String, String>> found, String type, String name) {
        // The key is the R field name, with dots turned to underscores, e.g. style Theme.App is
        // field Theme_App; the value keeps the dotted name for the XML. The same name from another
        // qualifier folder overwrites the same key.
        found.computeIfAbsent(type, k -> new TreeMap<>()).put(name.replace('.', '_'), name);
    }

    public static void main(String[] args) throws IOException {
        // args[1] is the app's R.java holding the ids to keep; args[0] picks the mode, and any
        // value other than gen runs check.
        Map<String, Map<String, Integer>> r = readR(Path.of(args[1]));
        if (args[0].equals("gen")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (Map.Entry<String, Map<String, String>> type : readRes(Path.of(args[2])).entrySet()) {
                // A resource is pinned only when both res and R.java have it; anything R.java
                // lacks is skipped.
                Map<String, Integer> ids = r.getOrDefault(type.getKey(), Map.of());
                for (Map.Entry<String, String> res : type.getValue().entrySet()) {
                    Integer id = ids.get(res.getKey());
                    if (id == null) {
                        continue;
                    }
                    // An id also gets an item declaration, written right before its public line.
                    if (type.getKey().equals("id")) {
                        xml.append("    <item type=\"id\" name=\"").append(res.getValue()).append("\"/>\n");
                    }
                    // %08x pads to eight hex digits, e.g. 2131230720 becomes 0x7f080000.
                    xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",
                            type.getKey(), res.getValue(), id));
                }
            }
            Path out = Path.of(args[3]);
            // The output folder is created first so writing works in a fresh build directory.
            Files.createDirectories(out.getParent());
            Files.writeString(out, xml.append("</resources>\n"));
            return;
        }
        int wrong = 0;
        // Walks aapt's fields; one absent from R.java is not compared, so only changed ids count
        // as wrong.
        for (Map.Entry<String, Map<String, Integer>> type : readR(Path.of(args[2])).entrySet()) {
            Map<String, Integer> ours = r.getOrDefault(type.getKey(), Map.of());
            for (Map.Entry<String, Integer> res : type.getValue().entrySet()) {
                Integer want = ours.get(res.getKey());
                if (want != null && !want.equals(res.getValue())) {
                    System.err.printf("R.%s.%s: aapt gave 0x%08x, R.java has 0x%08x%n",
                            type.getKey(), res.getKey(), res.getValue(), want);
                    wrong++;
                }
            }
        }
        // Exits nonzero only after every mismatch is printed; with none, main returns normally.
        if (wrong > 0) {
            System.exit(1);
        }
    }
}
