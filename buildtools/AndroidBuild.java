/*
 * Two command paths share the XML and file helpers at the bottom. Unpacking turns a classpath list
 * of AAR files into extracted folders, merges their jars into one classes folder and records the
 * folders in aars.list. The resource step reads the aars.list files under deps/android/target and
 * deps/test/target, so unpack must have run for those targets first. It then rewrites library
 * resources, merges manifests, runs aapt, writes view bindings and library R classes, and compiles
 * the R sources into the classes folder. Marker files ending in .done let later runs skip AAR
 * extraction and resource cleaning, while the gen and view binding folders are rebuilt on every
 * run.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The Android steps of the Maven build, run as a single-file Java program by exec-maven-plugin.
 * <ul>
 * <li>{@code unpack TARGET}: unzips each AAR named in TARGET/aars.classpath into TARGET/aars/group/artifact/version and
 * its classes.jar (and libs/*.jar) into TARGET/classes; writes TARGET/aars.list.</li>
 * <li>{@code resources ROOT TARGET}: makes the AARs' resources readable by aapt v1, merges the manifests, runs aapt,
 * compiles the app's and each library's R class into TARGET/classes and writes Robolectric's test_config.properties.</li>
 * </ul>
 */
public class AndroidBuild {
    /**
     * Used as the app's R package, the prefix of the generated binding package, the value for
     * ${applicationId} in library manifests and the custom package in the test config; a library
     * declaring this same package gets no separate R class.
     */
    static final String PKG = "com.pelreno.lemuroid";
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Attributes in this namespace steer the merge (tools:node="remove") and binding generation
     * (tools:viewBindingIgnore), and all of them are stripped from the merged manifest.
     */
    static final String TOOLS = "http://schemas.android.com/tools";
    /**
     * Framework resource package passed to aapt with -I so that android: references resolve; it is
     * read from this fixed path.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Any first argument other than "unpack" runs the resource step, which then needs two more
        // paths.
        if (args[0].equals("unpack")) {
            unpack(Path.of(args[1]));
        } else {
            resources(Path.of(args[1]), Path.of(args[2]));
        }
    }

    // ---- unpack ----

    static void unpack(Path target) throws IOException {
        String cp = Files.readString(target.resolve("aars.classpath")).trim();
        // An empty classpath file gives an empty list instead of one empty name, so aars.list is
        // then written empty.
        List<String> aars = new ArrayList<>(List.of(cp.isEmpty() ? new String[0] : cp.split(java.io.File.pathSeparator)));
        List<String> dirs = new ArrayList<>();
        Path classes = target.resolve("classes");
        for (String aar : aars) {
            String s = aar.replace('\\', '/');
            // Keeps the path below the repository folder, e.g. .../repository/g/a/v/a-v.aar gives
            // g/a/v/a-v.aar, whose parent g/a/v under TARGET/aars becomes the extraction folder.
            String rel = s.substring(s.indexOf("/repository/") + "/repository/".length());
            Path dest = target.resolve("aars").resolve(rel).getParent();
            // The marker, e.g. aars/g/a/v.done, is written only after every jar of the AAR is
            // unpacked, so a run that stopped midway extracts it again while finished AARs are
            // skipped.
            if (!Files.exists(dest.resolveSibling(dest.getFileName() + ".done"))) {
                try (InputStream in = Files.newInputStream(Path.of(aar))) {
                    unzip(in, dest, false);
                }
                Path jar = dest.resolve("classes.jar");
                if (Files.exists(jar)) {
                    try (InputStream in = Files.newInputStream(jar)) {
                        // All jars share one classes folder; when two jars hold the same class,
                        // the one unpacked later wins because copies replace existing files.
                        unzip(in, classes, true);
                    }
                }
                Path libs = dest.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> jars = Files.list(libs)) {
                        for (Path lib : jars.filter(p -> p.toString().endsWith(".jar")).toList()) {
                            try (InputStream in = Files.newInputStream(lib)) {
                                unzip(in, classes, true);
                            }
                        }
                    }
                }
                Files.writeString(dest.resolveSibling(dest.getFileName() + ".done"), "");
            }
            // Listed even when skipped, so aars.list names every AAR of the classpath in its
            // order.
            dirs.add(dest.toAbsolutePath().toString());
        }
        Files.write(target.resolve("aars.list"), dirs);
    }

    /**
     * Streams each entry straight into dest; classesOnly is set for jars merged into the shared
     * classes folder.
     */
    static void unzip(InputStream in, Path dest, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                String name = e.getName();
                // Parent folders are created per file, so directory entries need no copy; names
                // containing ".." are skipped.
                if (e.isDirectory() || name.contains("..")) continue;
                // Module descriptors and jar manifest or signature files are dropped so that no
                // single jar's copy of them ends up over the merged classes.
                if (classesOnly && (name.equals("module-info.class") || name.endsWith("/module-info.class")
                        || name.matches("META-INF/.*\\.(SF|RSA|DSA|MF)"))) continue;
                Path out = dest.resolve(name);
                Files.createDirectories(out.getParent());
                // Copies only the current entry, since the zip stream ends at the entry boundary
                // and Files.copy leaves it open for the next one.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- resources ----

    static void resources(Path root, Path target) throws Exception {
        Path work = target.resolve("android");
        Files.createDirectories(work);
        List<Path> aars = new ArrayList<>();
        // Android dependency AARs come before test ones; this order decides the numbered res
        // folders, aapt's -S order and which library wins a duplicate package or manifest entry.
        for (String list : new String[] {"deps/android/target/aars.list", "deps/test/target/aars.list"}) {
            for (String line : Files.readAllLines(root.resolve(list))) {
                if (!line.isBlank()) aars.add(Path.of(line.trim()));
            }
        }
        // Runs before aapt so that aapt only reads the rewritten copies, never the AARs' own res
        // folders.
        List<Path> resDirs = cleanLibraryResources(aars, work.resolve("res"));
        Path manifest = work.resolve("AndroidManifest.xml");
        mergeManifests(root.resolve("src/main/AndroidManifest.xml"), aars, manifest);

        Path gen = work.resolve("gen");
        // Cleared so that R sources of libraries no longer listed are not compiled again.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m with -J writes the app's R.java into gen and --output-text-symbols writes R.txt into
        // work for writeLibraryRClasses; the app's res is the first -S folder, followed by the
        // library folders in list order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", work.resolve("resources.ap_").toString(), "--output-text-symbols", work.toString(),
                "--min-sdk-version", "24", "--target-sdk-version", "34", "--max-res-version", "29",
                "-S", root.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(root.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(root.resolve("src/main/assets").toString());
        }
        // inheritIO sends aapt's messages to the build log; a non-zero exit stops the build before
        // any R class is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Bindings go to their own generated-sources folder; compileR only compiles gen.
        writeViewBindings(root, target.resolve("generated-sources/viewbinding"));
        // Needs the R.txt aapt just wrote, and must come before compileR so the library sources
        // are in gen when it compiles.
        writeLibraryRClasses(aars, work.resolve("R.txt"), gen);
        compileR(gen, target.resolve("classes"));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Paths are written absolute so the properties point at the files wherever the tests run
        // from.
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + PKG + "\n");
    }

    /** Copies each AAR's res folder, rewritten into the forms aapt v1 and the API 29 framework accept. */
    static List<Path> cleanLibraryResources(List<Path> aars, Path out) throws IOException {
        // The first pass gathers macros from all libraries' values folders, so a use in one
        // library resolves a macro defined in another; a name defined twice keeps the later
        // library's value.
        Map<String, String> macros = new HashMap<>();
        // Only macros whose body holds no '<' match, e.g. <macro name="m">@string/x</macro> maps m
        // to @string/x.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path aar : aars) {
            for (Path f : files(aar.resolve("res"))) {
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    Matcher m = macro.matcher(Files.readString(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
        Pattern macroUse = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        List<Path> dirs = new ArrayList<>();
        // Advances only for AARs with res files, so numbers have no gaps and keep list order:
        // 000-core, then 001-appcompat.
        int index = 0;
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            List<Path> all = files(res);
            if (all.isEmpty()) continue;
            // aar.getParent() is the artifact folder of aars/g/a/v, so the name carries the
            // artifact id.
            Path dest = out.resolve(String.format("%03d-%s", index++, aar.getParent().getFileName()));
            // Added before the marker check, so folders cleaned on an earlier run still reach
            // aapt.
            dirs.add(dest);
            if (Files.exists(dest.resolveSibling(dest.getFileName() + ".done"))) continue;
            // Removes a partial copy left by a run that stopped before writing the marker.
            deleteTree(dest);
            for (Path f : all) {
                Path o = dest.resolve(res.relativize(f).toString());
                Files.createDirectories(o.getParent());
                // Files that are not XML, such as images, are copied unchanged.
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, o);
                    continue;
                }
                String text = Files.readString(f);
                String folder = f.getParent().getFileName().toString();
                if (folder.startsWith("values")) {
                    // Macro definitions are removed here; their uses are replaced further down.
                    text = macro.matcher(text).replaceAll("");
                    // <id name="x"/> becomes <item type="id" name="x"/>.
                    text = text.replaceAll("<id name=", "<item type=\"id\" name=");
                    // A format on an android: attribute is dropped whether it comes after the name
                    // or, on the next line, before it, so the attribute only refers to the
                    // framework's definition.
                    text = text.replaceAll("(<attr name=\"android:[^\"]*\") format=\"[^\"]*\"", "$1");
                    text = text.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                    // Percent dimens become fraction items: <dimen name="w">50%</dimen> turns into
                    // <item type="dimen" format="fraction" name="w">50%</item>.
                    text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    // android:lStar entries in styleables are removed; writeLibraryRClasses then
                    // gives the library's ColorStateListItem_android_lStar field the value of the
                    // app's ColorStateListItem_lStar.
                    text = text.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                }
                // Library layouts may refer with @id/ to ids no values file declares; @+id/ lets
                // aapt create them.
                if (folder.startsWith("layout")) text = text.replace("\"@id/", "\"@+id/");
                // Each @macro/name in any XML file gets the collected value, unknown names stay as
                // written, and quoteReplacement keeps a $ or \ in a value literal.
                Matcher m = macroUse.matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                Files.writeString(o, sb.toString());
            }
            Files.writeString(dest.resolveSibling(dest.getFileName() + ".done"), "");
        }
        return dirs;
    }

    /** Adds the AARs' application components and permissions to the app manifest, as the Android build would. */
    static void mergeManifests(Path appManifest, List<Path> aars, Path out) throws Exception {
        // The app's manifest is the base; library entries are only added to it and never replace
        // its own.
        Document doc = parse(Files.readString(appManifest));
        Element app = (Element) doc.getElementsByTagName("application").item(0);
        Element manifest = doc.getDocumentElement();
        // Components keyed by tag and android:name, e.g. activity:.MainActivity, in document
        // order.
        Map<String, Element> appChildren = new LinkedHashMap<>();
        for (Element e : children(app)) appChildren.put(key(e), e);
        Set<String> permissions = new LinkedHashSet<>();
        // The prefix match also covers variants such as uses-permission-sdk-23.
        for (Element e : children(manifest)) if (e.getTagName().startsWith("uses-permission") || e.getTagName().equals("permission")) permissions.add(key(e));
        for (Path aar : aars) {
            Path m = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // Placeholders are filled with the app package before parsing, so keys match the names
            // the app itself uses.
            Document lib = parse(Files.readString(m).replace("${applicationId}", PKG));
            for (Element e : children(lib.getDocumentElement())) {
                String tag = e.getTagName();
                // Set.add is false for a key already seen, so each permission is added once,
                // placed before the application element.
                if ((tag.startsWith("uses-permission") || tag.equals("permission")) && permissions.add(key(e))) {
                    manifest.insertBefore(doc.importNode(e, true), app);
                }
                if (!tag.equals("application")) continue;
                for (Element c : children(e)) {
                    // property elements are never merged.
                    if (c.getTagName().equals("property")) continue;
                    Element mine = appChildren.get(key(c));
                    if (mine == null) {
                        Element imported = (Element) doc.importNode(c, true);
                        app.appendChild(imported);
                        // Recorded so that a later library's entry with the same key merges into
                        // this copy instead of being added again.
                        appChildren.put(key(c), imported);
                    } else if (!"remove".equals(mine.getAttributeNS(TOOLS, "node"))) {
                        Set<String> have = new LinkedHashSet<>();
                        for (Element meta : children(mine)) have.add(key(meta));
                        for (Element meta : children(c)) {
                            if (meta.getTagName().equals("meta-data") && have.add(key(meta))) mine.appendChild(doc.importNode(meta, true));
                        }
                    }
                }
            }
        }
        // Runs after merging because the tools:node markers steer the loop above.
        removeToolsMarks(manifest);
        StringWriter w = new StringWriter();
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(w));
        Files.writeString(out, w.toString());
    }

    /**
     * Recursively drops each element marked tools:node="remove" with its subtree, then every
     * tools-namespace attribute of the elements kept.
     */
    static void removeToolsMarks(Element e) {
        // children returns a separate list, so removing a child does not disturb this loop.
        for (Element c : children(e)) {
            if ("remove".equals(c.getAttributeNS(TOOLS, "node"))) e.removeChild(c);
            else removeToolsMarks(c);
        }
        // Walks backwards because removing an attribute shifts the indexes of the ones after it.
        for (int i = e.getAttributes().getLength() - 1; i >= 0; i--) {
            Node a = e.getAttributes().item(i);
            if (TOOLS.equals(a.getNamespaceURI())) e.removeAttributeNode((org.w3c.dom.Attr) a);
        }
    }

    /** Writes each library's R class from its R.txt, with the ids aapt gave the app; symbols the app lacks are left out. */
    static void writeLibraryRClasses(List<Path> aars, Path appSymbols, Path gen) throws Exception {
        // Keyed by type/name, e.g. "int id btn_back 0x7f0a0001" is stored under id/btn_back as
        // [int, id, btn_back, 0x7f0a0001].
        Map<String, String[]> app = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            String[] p = line.split(" ", 4);
            // The limit of 4 keeps an int[] value with spaces whole in the fourth part; shorter
            // lines are ignored.
            if (p.length == 4) app.put(p[1] + "/" + p[2], p);
        }
        String[] lStar = app.get("styleable/ColorStateListItem_lStar");
        if (lStar != null) app.put("styleable/ColorStateListItem_android_lStar", new String[] {"int", "styleable", "ColorStateListItem_android_lStar", lStar[3]});
        // Starts with the app package, whose R class aapt already wrote; any other package is
        // written once, by the first AAR that declares it.
        Set<String> done = new LinkedHashSet<>(List.of(PKG));
        for (Path aar : aars) {
            Path symbols = aar.resolve("R.txt");
            Path m = aar.resolve("AndroidManifest.xml");
            // An AAR needs both files, since its package comes from its manifest.
            if (!Files.exists(symbols) || !Files.exists(m)) continue;
            String pkg = parse(Files.readString(m)).getDocumentElement().getAttribute("package");
            if (pkg.isEmpty() || !done.add(pkg)) continue;
            Map<String, StringBuilder> types = new LinkedHashMap<>();
            for (String line : Files.readAllLines(symbols)) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String[] mine = app.get(p[1] + "/" + p[2]);
                // Symbols the app has no entry for are left out of the library's class.
                if (mine == null) continue;
                // The app's line supplies both the Java type and the value, so library fields
                // carry aapt's ids; an int[] value {0x1,0x2} is stripped to 0x1,0x2 and rewritten
                // as { 0x1,0x2 }.
                String value = mine[0].equals("int[]") ? mine[3].replace('{', ' ').replace('}', ' ').trim() : mine[3];
                // Fields are grouped by resource type in first-seen order, each group becoming a
                // nested class such as R.id; they are written without final.
                types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static ").append(mine[0])
                        .append(' ').append(p[2]).append(" = ").append(mine[0].equals("int[]") ? "{ " + value + " }" : value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
            src.append("}\n");
            // Written into gen beside aapt's R.java so compileR builds them together.
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src);
        }
    }

    /**
     * Writes a view binding class for each layout in src/main/res/layout, as the Android build's view binding does:
     * a field for each view with an id (an included layout's id gives its nested binding), inflate, bind and getRoot.
     * Layouts whose binding class is already written in src/main/java are left to it.
     */
    static void writeViewBindings(Path root, Path out) throws Exception {
        // The output folder is rebuilt each run, so bindings of deleted layouts disappear.
        deleteTree(out);
        Set<String> written = new LinkedHashSet<>();
        // Any source file whose base name equals a binding name, e.g. ActivityGuideBinding.kt,
        // stops that binding from being written.
        for (Path f : files(root.resolve("src/main/java"))) written.add(f.getFileName().toString().replaceAll("\\.(java|kt)$", ""));
        for (Path layout : files(root.resolve("src/main/res/layout"))) {
            String name = layout.getFileName().toString().replace(".xml", "");
            String binding = binding(name);
            Element top = parse(Files.readString(layout)).getDocumentElement();
            if (written.contains(binding) || "true".equals(top.getAttributeNS(TOOLS, "viewBindingIgnore"))) continue;
            String rootType = viewType(top);
            List<String[]> fields = new ArrayList<>();
            // Each entry is [id, Java type, kind], kind being root, include or view.
            collectIds(top, fields, true);
            StringBuilder src = new StringBuilder("// Generated by buildtools/AndroidBuild.java from res/layout/" + name + ".xml\n"
                    + "package " + PKG + ".databinding;\n\n"
                    + "public final class " + binding + " implements androidx.viewbinding.ViewBinding {\n"
                    + "  @androidx.annotation.NonNull\n  private final " + rootType + " rootView;\n");
            StringBuilder params = new StringBuilder("@androidx.annotation.NonNull " + rootType + " rootView");
            StringBuilder assign = new StringBuilder("    this.rootView = rootView;\n");
            StringBuilder bind = new StringBuilder();
            // The constructor call in bind starts with rootView cast to the root's type.
            StringBuilder args = new StringBuilder("(" + rootType + ") rootView");
            for (String[] f : fields) {
                String field = camel(f[0]);
                src.append("  @androidx.annotation.NonNull\n  public final ").append(f[1]).append(' ').append(field).append(";\n");
                params.append(", @androidx.annotation.NonNull ").append(f[1]).append(' ').append(field);
                assign.append("    this.").append(field).append(" = ").append(field).append(";\n");
                // A root element with an id is passed rootView itself, cast to its type, instead
                // of being looked up.
                if (f[2].equals("root")) {
                    args.append(", (").append(f[1]).append(") rootView");
                    continue;
                }
                // id is set before each lookup so that, after break missingId, it names the view
                // that was not found.
                bind.append("      id = R.id.").append(f[0]).append(";\n");
                // The view found for an include is handed to the included layout's own bind.
                if (f[2].equals("include")) {
                    bind.append("      android.view.View ").append(field).append("View = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);\n")
                            .append("      if (").append(field).append("View == null) {\n        break missingId;\n      }\n")
                            .append("      ").append(f[1]).append(' ').append(field).append(" = ").append(f[1]).append(".bind(").append(field).append("View);\n");
                } else {
                    bind.append("      ").append(f[1]).append(' ').append(field).append(" = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);\n")
                            .append("      if (").append(field).append(" == null) {\n        break missingId;\n      }\n");
                }
                args.append(", ").append(field);
            }
            // The generated inflate passes false to the inflater and adds the view itself when
            // attachToParent is true; bind returns inside the labeled block, so the code after it
            // only runs after a failed lookup.
            src.append("\n  private ").append(binding).append('(').append(params).append(") {\n").append(assign).append("  }\n\n")
                    .append("  @Override\n  @androidx.annotation.NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n")
                    .append("  @androidx.annotation.NonNull\n  public static ").append(binding).append(" inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {\n")
                    .append("    return inflate(inflater, null, false);\n  }\n\n")
                    .append("  @androidx.annotation.NonNull\n  public static ").append(binding).append(" inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,\n")
                    .append("      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {\n")
                    .append("    android.view.View root = inflater.inflate(R.layout.").append(name).append(", parent, false);\n")
                    .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n")
                    .append("  @androidx.annotation.NonNull\n  public static ").append(binding).append(" bind(@androidx.annotation.NonNull android.view.View rootView) {\n")
                    .append("    int id;\n    missingId: {\n").append(bind)
                    .append("      return new ").append(binding).append('(').append(args).append(");\n    }\n")
                    .append("    String missingId = rootView.getResources().getResourceName(id);\n")
                    .append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n  }\n}\n");
            Path file = out.resolve(PKG.replace('.', '/') + "/databinding/" + binding + ".java");
            Files.createDirectories(file.getParent());
            // R.id. and R.layout. are qualified with the app package because the class sits in the
            // databinding subpackage.
            Files.writeString(file, src.toString().replace("R.id.", PKG + ".R.id.").replace("R.layout.", PKG + ".R.layout."));
        }
    }

    /**
     * Depth-first in document order; only the first element with a given id becomes a field, and
     * only the top element gets kind root.
     */
    static void collectIds(Element e, List<String[]> fields, boolean isRoot) {
        // Both @+id/x and @id/x give x; elements without an id add nothing but their children are
        // still visited.
        String id = e.getAttributeNS(ANDROID, "id").replaceFirst("^@\\+?id/", "");
        if (!id.isEmpty() && fields.stream().noneMatch(f -> f[0].equals(id))) {
            boolean include = e.getTagName().equals("include");
            // An include's type is its layout's binding, e.g. @layout/item_row gives
            // ItemRowBinding.
            String type = include ? binding(e.getAttribute("layout").replace("@layout/", "")) : viewType(e);
            fields.add(new String[] {id, type, isRoot ? "root" : include ? "include" : "view"});
        }
        for (Element c : children(e)) collectIds(c, fields, false);
    }

    static String viewType(Element e) {
        String tag = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
        // Dotted tags are already full class names, e.g.
        // androidx.recyclerview.widget.RecyclerView.
        if (tag.contains(".")) return tag;
        if (List.of("View", "ViewStub", "SurfaceView", "TextureView").contains(tag)) return "android.view." + tag;
        // Other plain tags are taken as android.widget classes: Button gives
        // android.widget.Button.
        return tag.equals("WebView") ? "android.webkit.WebView" : "android.widget." + tag;
    }

    static String binding(String layout) {
        // camel drops underscores, then the first letter is upper-cased: activity_guide gives
        // ActivityGuideBinding.
        return Character.toUpperCase(camel(layout).charAt(0)) + camel(layout).substring(1) + "Binding";
    }

    /**
     * Each underscore is dropped and upper-cases the next character: btn_back gives btnBack, and
     * a__b gives aB.
     */
    static String camel(String name) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char c : name.toCharArray()) {
            if (c == '_') up = true;
            else {
                sb.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return sb.toString();
    }

    /**
     * Compiles every .java under gen, the app's R and the library R classes, with the running
     * JDK's compiler; a failure stops the build.
     */
    static void compileR(Path gen, Path classes) throws IOException {
        List<String> args = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "-d", classes.toString()));
        for (Path f : files(gen)) if (f.toString().endsWith(".java")) args.add(f.toString());
        Files.createDirectories(classes);
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("R classes did not compile");
        }
    }

    // ---- helpers ----

    static String key(Element e) {
        // Elements without android:name all get the key "tag:", so they count as one entry.
        return e.getTagName() + ":" + e.getAttributeNS(ANDROID, "name");
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = e.getChildNodes();
        // Only element nodes are kept, skipping text and comments, in a new list that callers may
        // change the DOM under.
        for (int i = 0; i < nodes.getLength(); i++) if (nodes.item(i) instanceof Element c) list.add(c);
        return list;
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Needed for getAttributeNS lookups with the android and tools URIs.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static List<Path> files(Path dir) throws IOException {
        // A missing folder gives an empty list rather than an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorted so that walks and folder numbering are the same on every run; files named
            // exactly .done are left out.
            return s.filter(Files::isRegularFile).filter(p -> !p.getFileName().toString().equals(".done")).sorted().toList();
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes each folder's contents before the folder, since a path sorts
            // after its parent.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }
}
