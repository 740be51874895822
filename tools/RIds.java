/*
 * Makes an aapt build keep the resource ids of a committed R.java, in three steps run as separate
 * invocations. The prepare step parses R.java into type-to-name-to-id maps and scans the app and
 * library resource folders to find which entries still have a resource. It then writes public.xml
 * and ids.xml so that aapt hands out the same ids. The aapt step runs aapt package over the app
 * resources, each library res folder and the target's res-ids folder. The check step reparses the
 * R.java that aapt produced and compares it with the committed one; only when every id matches
 * does it copy the other generated R.java files out.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Keeps the resource ids of the committed R.java when Debian's aapt compiles the resources.
 *   prepare R.java resDir aarResDir outDir  writes outDir/values/public.xml (a public line for each R.java entry
 *                                           whose resource exists, padding for the others) and ids.xml
 *   aapt frameworkRes targetDir extraPackages runs aapt
 *   check R.java aaptRDir libraryRDir       fails on any id that differs from R.java; copies the libraries' R
 */
public class RIds {
    /**
     * Values may be hex or signed decimal because Integer.decode parses them later; "0x7f010000"
     * and "-1" both match, with at most one space on each side of '='.
     */
    static final Pattern FIELD = Pattern.compile("public static final int (\\w+) ?= ?(0x[0-9a-fA-F]+|-?\\d+);");
    static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");

    public static void main(String[] a) throws Exception {
        // The first argument picks the step, and the remaining positions must be present for that
        // step.
        switch (a[0]) {
            case "prepare": prepare(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]), Paths.get(a[4])); break;
            case "aapt": aapt(a[1], Paths.get(a[2]), a[3]); break;
            case "check": check(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3])); break;
            default: throw new IllegalArgumentException(a[0]);
        }
    }

    /** type -> name -> id, styleable left out. */
    static Map<String, Map<String, Integer>> readR(Path r) throws IOException {
        // TreeMaps keep types and names sorted, so prepare writes its XML in the same order on
        // every run.
        Map<String, Map<String, Integer>> out = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            // Class headers only switch the current type and closing braces are not tracked, so
            // each field is filed under the last class header seen before it.
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = FIELD.matcher(line);
            if (f.find() && type != null && !type.equals("styleable")) {
                out.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
            }
        }
        return out;
    }

    /**
     * string-array and integer-array come before string in the alternation because \b matches at
     * the '-'; placed after it, "<string-array" would be taken as string.
     */
    static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|attr|bool|integer|plurals|item|declare-styleable|drawable)\\b([^>]*)>");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/(\\w+)");

    /** type -> (R field name -> resource name) of the resources that exist in the given folders. */
    static Map<String, Map<String, String>> scan(List<Path> resDirs) throws IOException {
        Map<String, Map<String, String>> have = new HashMap<>();
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) continue;
            List<Path> files;
            // Files.walk recurses, and each file's type comes from its parent folder's name.
            try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
            for (Path f : files) {
                String dir = f.getParent().getFileName().toString();
                // Qualifiers are cut off, so "drawable-hdpi" gives "drawable" and "values-fr"
                // gives "values".
                String type = dir.split("-")[0];
                String file = f.getFileName().toString();
                if (type.equals("values")) {
                    String xml = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                    // Removing XML comments first keeps commented-out entries from counting as
                    // existing resources.
                    xml = xml.replaceAll("(?s)<!--.*?-->", "");
                    Matcher m = VALUE.matcher(xml);
                    while (m.find()) {
                        String tag = m.group(1);
                        Matcher n = NAME.matcher(m.group(2));
                        if (!n.find()) continue;
                        String name = n.group(1);
                        String t;
                        // An item without a type attribute is skipped because its type cannot be
                        // told.
                        if (tag.equals("item")) {
                            Matcher tt = TYPE.matcher(m.group(2));
                            if (!tt.find()) continue;
                            t = tt.group(1);
                        } else if (tag.endsWith("array")) {
                            t = "array";
                        } else if (tag.equals("declare-styleable")) {
                            continue;
                        } else {
                            t = tag;
                        }
                        // Names starting with "android:" are framework attributes, not resources
                        // of this app.
                        if (name.startsWith("android:")) continue;
                        put(have, t, name);
                    }
                    continue;
                }
                // "btn.9.png" becomes "btn" and "main.xml" becomes "main"; the nine-patch suffix
                // is removed before the general extension.
                String name = file.replaceAll("\\.9\\.png$", "").replaceAll("\\.[^.]+$", "");
                put(have, type, name);
                if (file.endsWith(".xml")) {
                    // Every @+id/ declaration in an XML file counts as an existing id.
                    Matcher m = PLUS_ID.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                    while (m.find()) put(have, "id", m.group(1));
                }
            }
        }
        return have;
    }

    static void put(Map<String, Map<String, String>> have, String type, String name) {
        // Keys use R field spelling and values keep the resource's real name, so "Theme.App" is
        // stored as Theme_App -> Theme.App and public.xml can print the dotted name.
        have.computeIfAbsent(type, k -> new HashMap<>()).put(name.replace('.', '_'), name);
    }

    static void prepare(Path r, Path res, Path aarRes, Path out) throws IOException {
        Map<String, Map<String, Integer>> ids = readR(r);
        List<Path> dirs = new ArrayList<>();
        dirs.add(res);
        if (Files.isDirectory(aarRes)) {
            // Each child of aarRes adds child/res; children without one are skipped later by
            // scan's isDirectory check.
            try (Stream<Path> s = Files.list(aarRes)) { s.map(p -> p.resolve("res")).forEach(dirs::add); }
        }
        Map<String, Map<String, String>> have = scan(dirs);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int padded = 0;
        for (Map.Entry<String, Map<String, Integer>> t : ids.entrySet()) {
            String type = t.getKey();
            Map<String, String> exist = have.getOrDefault(type, Collections.emptyMap());
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                // For example, 2130837504 is formatted as "0x7f020000".
                String hex = String.format("0x%08x", e.getValue());
                // Each R.java id is declared in ids.xml whether or not a layout still uses it,
                // which is why ids skip the existence lookup below.
                if (type.equals("id")) {
                    idx.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                }
                String name = type.equals("id") ? e.getKey() : exist.get(e.getKey());
                if (name != null) {
                    pub.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                       .append("\" id=\"").append(hex).append("\"/>\n");
                } else {
                    // A missing resource gets a one-slot padding range named r_pad_<field>_, so
                    // its id stays reserved and is not given to another resource.
                    pub.append("  <public-padding type=\"").append(type).append("\" name=\"r_pad_").append(e.getKey())
                       .append("_\" start=\"").append(hex).append("\" end=\"").append(hex).append("\"/>\n");
                    padded++;
                }
            }
        }
        pub.append("</resources>\n");
        idx.append("</resources>\n");
        Path values = out.resolve("values");
        Files.createDirectories(values);
        Files.write(values.resolve("public.xml"), pub.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(values.resolve("ids.xml"), idx.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("R.java entries without a resource yet (padded): " + padded);
    }

    static void aapt(String framework, Path target, String extraPackages) throws Exception {
        Path rOut = target.resolve("aapt-r");
        Files.createDirectories(rOut);
        // The assets folder is created because -A is always passed.
        Files.createDirectories(Paths.get("src/main/assets"));
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        Path aarRes = target.resolve("aar-res");
        if (Files.isDirectory(aarRes)) {
            try (Stream<Path> s = Files.list(aarRes)) {
                // Library folders are sorted so that the -S order is the same on every run.
                for (Path p : s.sorted().collect(Collectors.toList())) {
                    if (Files.isDirectory(p.resolve("res"))) { cmd.add("-S"); cmd.add(p.resolve("res").toString()); }
                }
            }
        }
        cmd.addAll(Arrays.asList("-S", target.resolve("res-ids").toString(), "-A", "src/main/assets",
                "-I", framework, "--extra-packages", extraPackages, "-J", rOut.toString(),
                "-F", target.resolve("wecare.apk").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero aapt exit code stops the build before check can run.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void check(Path r, Path aaptR, Path libraryR) throws IOException {
        Map<String, Map<String, Integer>> want = readR(r);
        Map<String, Map<String, Integer>> got = readR(aaptR.resolve("com/gartevan/wecare/R.java"));
        List<String> bad = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> t : want.entrySet()) {
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                Integer g = got.getOrDefault(t.getKey(), Collections.emptyMap()).get(e.getKey());
                // A field that aapt did not produce still passes when the padding field
                // r_pad_<field>_1 carries the committed id. For example, if "icon" is missing but
                // r_pad_icon_1 equals the committed id, nothing is reported. A field that aapt did
                // produce must match exactly.
                if (g == null && !e.getValue().equals(got.getOrDefault(t.getKey(), Collections.emptyMap()).get("r_pad_" + e.getKey() + "_1")) || g != null && !g.equals(e.getValue())) {
                    bad.add(t.getKey() + "." + e.getKey() + ": R.java " + e.getValue() + ", aapt " + g);
                }
            }
        }
        // All mismatches are printed before the exception is thrown, and nothing is copied in that
        // case.
        if (!bad.isEmpty()) {
            bad.forEach(System.err::println);
            throw new IllegalStateException(bad.size() + " resource ids differ from R.java");
        }
        try (Stream<Path> s = Files.walk(aaptR)) {
            for (Path f : s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                Path rel = aaptR.relativize(f);
                // Backslashes are normalized so that the app's own R.java is skipped on any path
                // separator; the other packages' R.java files are copied, keeping their package
                // paths.
                if (rel.toString().replace('\\', '/').equals("com/gartevan/wecare/R.java")) continue;
                Path out = libraryR.resolve(rel);
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
