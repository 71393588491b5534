/*
 * Turns the AARs that Maven copied into what a plain Java build needs. main first deletes the
 * class files that the last run extracted, using the list in target/aar/extracted.txt. It then
 * unpacks each AAR, copies its jars' classes into the output folders and records them again, and
 * patches the libraries' values XML. It gathers every @+id in the layouts into a generated ids.xml
 * and runs aapt once over the app's, the generated and the libraries' res folders. Finally it
 * reads back the R.txt that aapt wrote, to give each library package an R with the app's values.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in source-file mode): puts the classes of the AARs that
 * dependency:copy-dependencies left in target/aar/{main,test} into target/classes and
 * target/test-classes, compiles the app's and the libraries' resources with Debian's aapt into R
 * classes and target/resources.ap_, writes each library package's R from the app's values, and
 * writes the test_config.properties that Robolectric reads.
 * Arguments: project dir, framework-res.apk, manifest package, library order (dependents first).
 */
public class AndroidResources {
    /**
     * Group 1 is the name after @+id/; for example "@+id/back_btn" gives back_btn, and dots count
     * as part of the name.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Only the first match is used, so the first package="..." in the manifest text wins.
     */
    static final Pattern MANIFEST_PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        String appPackage = args[2];
        // These names are compared with the library keys, which have their version stripped (see
        // the put further down).
        List<String> order = Arrays.asList(args[3].split(","));
        Path target = base.resolve("target");
        Path aars = target.resolve("aar");
        Path record = aars.resolve("extracted.txt");
        // Deleting the last run's classes first means that classes of an AAR that was dropped or
        // updated do not linger in the output folders.
        if (Files.exists(record)) {
            for (String file : Files.readAllLines(record)) {
                Files.deleteIfExists(Paths.get(file));
            }
        }
        List<String> extracted = new ArrayList<>();
        Map<String, Path> libraries = new LinkedHashMap<>();
        // main runs before test, so a test AAR whose file name is also in main is skipped, and its
        // classes land only in target/classes.
        for (String scope : new String[]{"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Path dir = aars.resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.list(dir)) {
                // Sorting makes the extraction order repeatable; a class found in two jars ends up
                // as the later copy, since unzip replaces existing files.
                for (Path aar : (Iterable<Path>) files.sorted()::iterator) {
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    if (scope.equals("test") && Files.exists(aars.resolve("main").resolve(aar.getFileName()))) continue;
                    Path unpacked = aars.resolve("unpacked").resolve(name);
                    // With no record, the whole AAR is unpacked, res and R.txt included, and the
                    // next run's cleanup leaves it alone.
                    unzip(Files.newInputStream(aar), unpacked, null);
                    for (Path jar : jarsOf(unpacked)) {
                        unzip(Files.newInputStream(jar), classes, extracted);
                    }
                    // The key is the file name minus its version, so appcompat-1.6.1 becomes
                    // appcompat; if two AARs give the same key, the later one is kept. Only main
                    // libraries take part in resources.
                    if (scope.equals("main")) libraries.put(name.replaceAll("-[0-9][^-]*$", ""), unpacked);
                }
            }
        }
        // The list is written before aapt runs, so even a failed aapt leaves the next run a full
        // list to clean.
        Files.write(record, extracted);

        // Library values that aapt v1 does not read as aapt2 wrote them.
        for (Path lib : libraries.values()) {
            for (Path values : filesUnder(lib.resolve("res"), "values")) {
                String text = Files.readString(values);
                // Rewrites <id name="x"/> as <item type="id" name="x"/> and drops the format
                // attribute of android: attrs, whether it comes before or after the name.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                if (!fixed.equals(text)) Files.writeString(values, fixed);
            }
        }

        // Every id that a layout declares, declared up front so that earlier @id uses resolve.
        List<Path> resDirs = new ArrayList<>();
        // The app's res comes first; the generated ids are inserted right after it further down,
        // and the libraries follow in rank order.
        resDirs.add(base.resolve("src/main/res"));
        List<String> names = new ArrayList<>(libraries.keySet());
        // The sort is stable, so libraries missing from the order argument keep their sorted file
        // order at the end.
        names.sort((a, b) -> Integer.compare(rank(order, a), rank(order, b)));
        for (String name : names) {
            Path res = libraries.get(name).resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res);
        }
        TreeSet<String> ids = new TreeSet<>();
        for (Path res : resDirs) {
            for (Path layout : filesUnder(res, "layout")) {
                Matcher m = PLUS_ID.matcher(Files.readString(layout));
                while (m.find()) ids.add(m.group(1));
            }
        }
        Path generatedRes = target.resolve("generated-res");
        Files.createDirectories(generatedRes.resolve("values"));
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) idXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(generatedRes.resolve("values/ids.xml"), idXml.append("</resources>\n"));
        // Index 1 places the generated ids after the app's res and before every library's.
        resDirs.add(1, generatedRes);

        Path rSources = target.resolve("generated-sources/r");
        Files.createDirectories(rSources);
        // -m writes R.java under package folders inside -J, and --output-text-symbols writes the
        // R.txt that is read below into target/aar.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", rSources.toString(),
                "--output-text-symbols", aars.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        for (Path res : resDirs) {
            aapt.add("-S");
            aapt.add(res.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            aapt.add("-A");
            aapt.add(base.resolve("src/main/assets").toString());
        }
        // inheritIO sends aapt's output to the build console. A nonzero exit stops here, before
        // any library R or the test config is written.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The app's values, under "type name".
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(aars.resolve("R.txt"))) {
            // Limit 4 keeps a styleable array such as "int[] styleable Foo { 0x1, 0x2 }" whole in
            // parts[3]. The line "int string listening 0x7f0e0012" is stored under key "string
            // listening" with value "int 0x7f0e0012".
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], parts[0] + " " + parts[3]);
        }
        Map<String, Map<String, TreeSet<String>>> packages = new LinkedHashMap<>();
        for (Path lib : libraries.values()) {
            Path symbols = lib.resolve("R.txt");
            if (!Files.exists(symbols)) continue;
            Matcher m = MANIFEST_PACKAGE.matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            // A library is skipped if it has no package attribute, or if it shares the app's
            // package, whose R aapt already wrote through -J.
            if (!m.find() || m.group(1).equals(appPackage)) continue;
            // Libraries with the same package merge into one R.
            Map<String, TreeSet<String>> types = packages.computeIfAbsent(m.group(1), k -> new LinkedHashMap<>());
            for (String line : Files.readAllLines(symbols)) {
                String[] parts = line.split(" ", 4);
                // Only names that the app's R.txt also has are kept, and their values come from
                // the app, so library code sees the same ids as the app.
                if (parts.length == 4 && values.containsKey(parts[1] + " " + parts[2])) {
                    types.computeIfAbsent(parts[1], k -> new TreeSet<>()).add(parts[2]);
                }
            }
        }
        for (Map.Entry<String, Map<String, TreeSet<String>>> pkg : packages.entrySet()) {
            if (pkg.getValue().isEmpty()) continue;
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> type : pkg.getValue().entrySet()) {
                java.append("    public static final class ").append(type.getKey()).append(" {\n");
                for (String name : type.getValue()) {
                    // The key is always present, since only names found in values were collected.
                    // A single split gives "int[]" and "{ 0x1, 0x2 }", which form an array
                    // initializer.
                    String[] value = values.get(type.getKey() + " " + name).split(" ", 2);
                    java.append("        public static final ").append(value[0]).append(' ').append(name)
                            .append(" = ").append(value[1]).append(";\n");
                }
                java.append("    }\n");
            }
            Path file = rSources.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n"));
        }

        // The file goes under test-classes so it is on the test classpath; its paths are absolute
        // because base is.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    static int rank(List<String> order, String name) {
        int index = order.indexOf(name);
        // For example, with order [b, a], b ranks 0, a ranks 1 and an unlisted c ranks 2.
        return index < 0 ? order.size() : index;
    }

    static List<Path> jarsOf(Path unpacked) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(unpacked.resolve("classes.jar"))) jars.add(unpacked.resolve("classes.jar"));
        if (Files.isDirectory(unpacked.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(unpacked.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /** The files in res/<kind>* folders. */
    static List<Path> filesUnder(Path res, String kind) throws IOException {
        List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(res)) return files;
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                String name = dir.getFileName().toString();
                // Matches the kind itself and qualified folders such as layout-land, but not
                // layouts; only .xml files directly inside are taken.
                if (!name.equals(kind) && !name.startsWith(kind + "-")) continue;
                try (Stream<Path> inside = Files.list(dir)) {
                    inside.filter(p -> p.toString().endsWith(".xml")).forEach(files::add);
                }
            }
        }
        return files;
    }

    /** Unzips into dir; with a record, class files only, each path recorded. */
    static void unzip(InputStream in, Path dir, List<String> record) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // With a record, non-class entries such as META-INF files are skipped.
                if (entry.isDirectory() || (record != null && !entry.getName().endsWith(".class"))) continue;
                Path out = dir.resolve(entry.getName()).normalize();
                // Entries whose normalised path leaves dir, such as ../x, are skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                if (record != null) record.add(out.toString());
            }
        }
    }
}
