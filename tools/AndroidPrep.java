/*
 * Turns a project folder and a folder of AARs into the generated sources, compiled resources and
 * test config that the build needs, working on files under the static target folder, which main
 * sets before calling any helper. main walks the AARs in sorted file order and collects each
 * resource folder behind the app's own, along with any AAR manifest package that differs from the
 * app's. Only after that loop does it fill app-res, pass everything to aapt, and hand the
 * unwrapped layout roots from copyAppRes to generateBindings. Every output folder is deleted
 * before it is rebuilt, except two: the jetified AARs, which are reused, and target/classes, into
 * which jars are unpacked over any existing files. Each generated binding class is tied to its
 * layout by a root tag that unwrap adds and the generated mapper reads back.
 */
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android part of the build, run by maven-antrun in generate-sources (see pom.xml) in place of the
 * Android Gradle plugin. Arguments: the project folder, the folder of the AARs copied by maven-dependency-plugin.
 * 1. jetifies AARs that still use the support library; 2. unpacks every AAR to target/aar/NAME, rewrites the
 * resource syntax aapt v1 rejects and unzips its classes into target/classes; 3. copies src/main/res to
 * target/app-res, unwrapping data-binding {@code <layout>} files; 4. runs aapt (R.java + target/resources.ap_);
 * 5. generates the data-binding classes; 6. writes Robolectric's test_config.properties.
 */
public class AndroidPrep {
  /**
   * Fixed location of the platform resources, passed to aapt as -I so that app and AAR resources
   * can refer to android: resources.
   */
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
  /**
   * Set once by main; jetify, aapt and main's own paths resolve against it, so those helpers throw
   * a NullPointerException if they are called before main has run.
   */
  static Path target;

  /**
   * args[0] is the project folder and args[1] the AAR folder; with fewer arguments this throws
   * ArrayIndexOutOfBoundsException before anything is written.
   */
  public static void main(String[] args) throws Exception {
    Path base = Path.of(args[0]).toAbsolutePath(), manifest = base.resolve("src/main/AndroidManifest.xml");
    target = base.resolve("target");
    if (!Files.exists(manifest)) throw new IllegalStateException("missing " + manifest);
    String pkg = manifestPackage(manifest);
    Path appRes = target.resolve("app-res");
    // app-res comes first so that it is the first -S given to aapt, which lets app resources take
    // precedence over AAR resources with the same name, even though the folder is only filled
    // later by copyAppRes.
    List<Path> resDirs = new ArrayList<>(List.of(appRes));
    // Sorted and free of duplicates, so two AARs that share a package yield one entry in
    // --extra-packages.
    Set<String> extraPackages = new TreeSet<>();
    for (Path aar : list(Path.of(args[1]))) {
      // Only the extension is dropped, so "foo.aar" becomes "foo"; androidx and material AARs are
      // never scanned or jetified.
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      if (!name.startsWith("androidx.") && !name.startsWith("com.google.android.material") && mentionsSupport(aar)) {
        // From here on the jetified copy is the one that gets unpacked.
        aar = jetify(aar, name);
      }
      Path dir = target.resolve("aar").resolve(name);
      // The folder is cleared first, so files from an earlier run of a changed AAR do not remain.
      delete(dir);
      unzip(aar, dir);
      List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
      jars.addAll(list(dir.resolve("libs")));
      // classes.jar can be missing, and list returns nothing when there is no libs folder; jars
      // unpacked later overwrite classes with the same path from earlier ones.
      for (Path jar : jars) if (Files.exists(jar)) unzip(jar, target.resolve("classes"));
      String p = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // A package that differs from the app's gets its own R class through --extra-packages; a
      // missing manifest gives null and is skipped.
      if (p != null && !p.equals(pkg)) extraPackages.add(p);
      Path res = dir.resolve("res");
      if (Files.isDirectory(res)) {
        // The rewrite works on the unpacked copy under target/aar, never on the AAR itself.
        fixAarRes(res);
        resDirs.add(res);
      }
    }
    Map<String, Element> layouts = copyAppRes(base.resolve("src/main/res"), appRes);
    aapt(base, manifest, resDirs, extraPackages);
    generateBindings(pkg, layouts, target.resolve("generated-sources/databinding"));
    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk="
        + target.resolve("resources.ap_") + "\nandroid_custom_package=" + pkg + "\n");
  }

  // ---- AARs ----

  /** True when some class or resource of the AAR (nested jars included) names an android.support class. */
  static boolean mentionsSupport(Path aar) throws IOException {
    // Opens the AAR and hands its entries to the stream overload, closing the file when that
    // returns.
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
      return mentionsSupport(z);
    }
  }

  /**
   * Returns on the first match. A nested jar is read through a second ZipInputStream over the
   * current entry; it is left unclosed, because closing it would also close the outer stream.
   * ISO-8859-1 maps every byte to one char, so the byte pattern is found inside binary class files
   * too.
   */
  static boolean mentionsSupport(ZipInputStream z) throws IOException {
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      if (e.getName().endsWith(".jar") ? mentionsSupport(new ZipInputStream(z))
          : new String(z.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/")) return true;
    }
    return false;
  }

  /** Runs jetifier-processor (on the class path, used by reflection) once per AAR: support library → androidx. */
  static Path jetify(Path in, String name) throws Exception {
    // The output is cached by AAR name: if the jetified file already exists it is returned
    // unchanged, so only deleting aar-jetified makes the tool run again.
    Path out = target.resolve("aar-jetified").resolve(name + ".aar");
    if (Files.exists(out)) return out;
    Files.createDirectories(out.getParent());
    String j = "com.android.tools.build.jetifier.";
    // Loaded by name, so jetifier is only needed on the class path at run time; ConfigParser is
    // reached as a Kotlin object through INSTANCE, and Processor's factory through its Companion.
    Class<?> parser = Class.forName(j + "core.config.ConfigParser");
    Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
    Class<?> processor = Class.forName(j + "processor.Processor");
    Object companion = processor.getField("Companion").get(null);
    // The method is matched by name alone, and the first method with that name is taken.
    Method create = Stream.of(companion.getClass().getMethods())
        .filter(m -> m.getName().equals("createProcessor3")).findFirst().orElseThrow();
    // config, reversed, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
    Object p = create.invoke(companion, config, false, false, true, false, true, null);
    Object mapping = Class.forName(j + "processor.FileMapping").getConstructor(File.class, File.class)
        .newInstance(in.toFile(), out.toFile());
    processor.getMethod("transform2", Set.class, boolean.class, boolean.class).invoke(p, Set.of(mapping), true, false);
    return out;
  }

  /** Rewrites the resource syntax of newer AARs that aapt v1 does not accept. */
  static void fixAarRes(Path res) throws IOException {
    for (Path dir : list(res)) {
      String d = dir.getFileName().toString();
      // Drops folders whose API qualifier is 30 or higher: "values-v31" gives group "31" and is
      // deleted, while "values-v21" is kept and rewritten.
      Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(d);
      if (v.find() && Integer.parseInt(v.group(1)) >= 30) {
        delete(dir);
        continue;
      }
      for (Path f : list(dir)) {
        // Only XML is rewritten; images and other files are left as they are.
        if (!f.toString().endsWith(".xml")) continue;
        String s = Files.readString(f), t;
        if (d.startsWith("values")) {
          // For example, <id name="x"/> becomes <item type="id" name="x"/>, format is removed from
          // android: attr declarations, and <dimen name="a">50%</dimen> becomes a fraction item
          // holding 50%.
          t = s.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
              .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
              .replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
              .replaceAll("<dimen name=\"([^\"]*)\">([^<]*%)</dimen>",
                  "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        } else {
          // In layouts, drawables and the like, each "@id/x" reference becomes "@+id/x", which
          // declares the id wherever it is used.
          t = s.replace("\"@id/", "\"@+id/");
        }
        // A file is only written back when a replacement actually changed it.
        if (!t.equals(s)) Files.writeString(f, t);
      }
    }
  }

  // ---- app resources ----

  /** Copies res to out; unwraps {@code <layout>} files and returns their real root elements by layout name. */
  static Map<String, Element> copyAppRes(Path res, Path out) throws Exception {
    // Clears the earlier copy, so resources removed from src/main/res also disappear from app-res.
    delete(out);
    Files.createDirectories(out);
    Map<String, Element> layouts = new TreeMap<>();
    for (Path dir : list(res)) {
      for (Path f : list(dir)) {
        // The qualifier folder name is kept, so res/layout-land/a.xml goes to
        // app-res/layout-land/a.xml.
        Path o = out.resolve(dir.getFileName().toString()).resolve(f.getFileName().toString());
        Files.createDirectories(o.getParent());
        String name = f.getFileName().toString().replaceFirst("\\.xml$", "");
        // The string test is a quick filter; a file is unwrapped only if its document element
        // really is <layout>, and otherwise it falls through to a plain copy.
        if (dir.getFileName().toString().startsWith("layout") && f.toString().endsWith(".xml")
            && Files.readString(f).contains("<layout")) {
          Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
          if (doc.getDocumentElement().getTagName().equals("layout")) {
            Element root = unwrap(doc, name);
            // The unwrapped DOM is written to the output path in place of the original file.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(o.toFile()));
            // Binding fields therefore come only from the first variant, so an id that appears
            // only in layout-land gets no field.
            layouts.putIfAbsent(name, root); // layout/ sorts before layout-land/ etc.
            continue;
          }
        }
        Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return layouts;
  }

  /** What the data-binding compiler does to a layout file: drop {@code <layout>} and {@code <data>}, keep the view tree. */
  static Element unwrap(Document doc, String name) {
    Element layout = doc.getDocumentElement(), root = null;
    // Text and comment nodes are skipped; the first element that is not <data> is taken as the
    // view root.
    for (Node n = layout.getFirstChild(); n != null && root == null; n = n.getNextSibling()) {
      if (n instanceof Element && !((Element) n).getTagName().equals("data")) root = (Element) n;
    }
    if (root == null) throw new IllegalStateException("layout " + name + " has no view inside <layout>");
    NamedNodeMap attrs = layout.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      // Each namespace declaration that <layout> held is copied to the new root unless the root
      // already declares it, so prefixes such as app: stay bound once <layout> is removed.
      if (a.getName().startsWith("xmlns") && !root.hasAttribute(a.getName())) root.setAttribute(a.getName(), a.getValue());
    }
    // The root is detached first and then takes <layout>'s place as the document element, which
    // leaves <data> behind with it.
    layout.removeChild(root);
    doc.replaceChild(root, layout);
    dropExpressions(root);
    // the tag DataBindingUtil.bind(View) maps back to the layout (DataBinderMapperImpl.getLayoutId)
    if (!root.getTagName().equals("merge") && !root.hasAttribute("android:tag")) root.setAttribute("android:tag", "layout/" + name + "_0");
    return root;
  }

  static void dropExpressions(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // The loop runs backwards because removing an attribute shifts the indices of the live
    // NamedNodeMap; both @{...} and two-way @={...} values are removed from every element in the
    // tree.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      String v = attrs.item(i).getNodeValue();
      if (v.startsWith("@{") || v.startsWith("@={")) e.removeAttribute(attrs.item(i).getNodeName());
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) dropExpressions((Element) n);
  }

  static void aapt(Path base, Path manifest, List<Path> resDirs, Set<String> extraPackages) throws Exception {
    // R.java goes here; the folder is emptied so that R classes of removed packages do not remain.
    Path r = target.resolve("generated-sources/r");
    delete(r);
    Files.createDirectories(r);
    // -f overwrites resources.ap_, and -m creates package folders under -J for each R.java.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", FRAMEWORK, "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
    for (Path res : resDirs) Collections.addAll(cmd, "-S", res.toString());
    if (Files.isDirectory(base.resolve("src/main/assets"))) Collections.addAll(cmd, "-A", base.resolve("src/main/assets").toString());
    // Packages are joined with ':'; when there are none, an empty list is still passed.
    Collections.addAll(cmd, "--extra-packages", String.join(":", extraPackages));
    // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt exits; any
    // non-zero code stops the build.
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
  }

  // ---- data binding ----

  static final String BINDING = """
      package %1$s.databinding;

      import android.view.LayoutInflater;
      import android.view.View;
      import android.view.ViewGroup;
      import androidx.databinding.DataBindingUtil;
      import androidx.databinding.ViewDataBinding;
      import %1$s.R;

      /** Generated by tools/AndroidPrep.java from layout %3$s. */
      public class %2$s extends ViewDataBinding {
      %4$s
        public %2$s(Object bindingComponent, View root) {
          super(bindingComponent, root, 0);
      %5$s    setRootTag(root);
        }

        public static %2$s inflate(LayoutInflater inflater) {
          return DataBindingUtil.inflate(inflater, R.layout.%3$s, null, false);
        }

        public static %2$s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
          return DataBindingUtil.inflate(inflater, R.layout.%3$s, parent, attachToParent);
        }

        public static %2$s bind(View view) {
          return (%2$s) bind(null, view, R.layout.%3$s); // ViewDataBinding.bind → DataBindingUtil → mapper
        }

        @Override protected void executeBindings() {}
        @Override public void invalidateAll() {}
        @Override public boolean hasPendingBindings() { return false; }
        @Override public boolean setVariable(int variableId, Object value) { return false; }
        @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
      }
      """;

  /**
   * %1$s is the app package, %2$s the getDataBinder if-lines and %3$s the getLayoutId if-lines; a
   * layout that no line matches gives null or 0.
   */
  static final String MAPPER = """
      package %1$s;

      import android.view.View;
      import androidx.databinding.DataBinderMapper;
      import androidx.databinding.DataBindingComponent;
      import androidx.databinding.ViewDataBinding;

      /** Generated by tools/AndroidPrep.java: layout id → binding class. */
      public class DataBinderMapperImpl extends DataBinderMapper {
        @Override public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      %2$s    return null;
        }

        @Override public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
          return null;
        }

        @Override public int getLayoutId(String tag) {
      %3$s    return 0;
        }

        @Override public String convertBrIdToString(int id) { return null; }
      }
      """;

  /**
   * %s is the app package, so this class delegates to the app's generated mapper.
   */
  static final String ANDROIDX_MAPPER = """
      package androidx.databinding;

      /** Generated by tools/AndroidPrep.java: DataBindingUtil instantiates this class. */
      public class DataBinderMapperImpl extends MergedDataBinderMapper {
        DataBinderMapperImpl() { addMapper(new %s.DataBinderMapperImpl()); }
      }
      """;

  /**
   * For each layout, BINDING is filled with the package, a class name such as ActivityMainBinding
   * for "activity_main", the layout name, the field declarations and the constructor assignments.
   * Each layout also adds one line to each mapper method, so binding class, layout id and root tag
   * stay in step.
   */
  static void generateBindings(String pkg, Map<String, Element> layouts, Path out) throws IOException {
    delete(out);
    StringBuilder binders = new StringBuilder(), ids = new StringBuilder();
    for (Map.Entry<String, Element> l : layouts.entrySet()) {
      String name = l.getKey(), cls = camel(name, true) + "Binding";
      StringBuilder fields = new StringBuilder(), init = new StringBuilder();
      // A new seen set for each layout keeps field names unique within one binding class only.
      collectFields(l.getValue(), true, layouts.keySet(), new HashSet<>(), fields, init);
      write(out, pkg + ".databinding." + cls, BINDING.formatted(pkg, cls, name, fields, init));
      binders.append("    if (layoutId == R.layout.%s) return new %s.databinding.%s(component, view);\n".formatted(name, pkg, cls));
      ids.append("    if (\"layout/%1$s_0\".equals(tag)) return R.layout.%1$s;\n".formatted(name));
    }
    write(out, pkg + ".DataBinderMapperImpl", MAPPER.formatted(pkg, binders, ids));
    write(out, "androidx.databinding.DataBinderMapperImpl", ANDROIDX_MAPPER.formatted(pkg));
    // An empty interface, enough for the component parameter in the generated signatures.
    write(out, "androidx.databinding.DataBindingComponent",
        "package androidx.databinding;\n\n/** Generated by tools/AndroidPrep.java (no binding adapters). */\npublic interface DataBindingComponent {}\n");
  }

  /**
   * One field per element with an android:id, in document order; an {@code <include>} of a binding layout gives its
   * binding. The root is taken as is, not looked up: an {@code <include android:id>} replaces the id of its root.
   */
  static void collectFields(Element e, boolean isRoot, Set<String> bindingLayouts, Set<String> seen,
      StringBuilder fields, StringBuilder init) {
    // getAttribute gives "" when android:id is absent, and that does not match the id pattern
    // below, so no field is made.
    String id = e.getAttribute("android:id"), tag = e.getTagName();
    if (tag.equals("view")) tag = e.hasAttribute("class") ? e.getAttribute("class") : "View";
    // Lowercase tags such as merge or fragment produce no field, but their children are still
    // visited.
    boolean isView = tag.contains(".") || Character.isUpperCase(tag.charAt(0)) || tag.equals("include");
    // Accepts "@id/x" and "@+id/x" with word characters; "@+id/spinner_Account" gives idName
    // "spinner_Account" and field "spinnerAccount".
    if (isView && id.matches("@\\+?id/\\w+")) {
      String idName = id.substring(id.indexOf('/') + 1), field = camel(idName, false);
      String find = isRoot ? "root" : "root.findViewById(R.id." + idName + ")", type;
      if (tag.equals("include")) {
        String included = e.getAttribute("layout").replaceFirst("^@layout/", "");
        // An include of an unwrapped layout gets that layout's binding type, built with bind() on
        // the included view; any other include is typed as a plain View.
        type = bindingLayouts.contains(included) ? camel(included, true) + "Binding" : "android.view.View";
        if (bindingLayouts.contains(included)) find = type + ".bind(" + find + ")";
      } else if (tag.contains(".")) {
        type = tag;
      } else if (Set.of("View", "ViewStub", "SurfaceView", "TextureView").contains(tag)) {
        type = "android.view." + tag;
      } else {
        type = (tag.equals("WebView") ? "android.webkit." : "android.widget.") + tag;
      }
      // The root field is the root view itself, cast to its type rather than looked up by id.
      if (isRoot && !tag.equals("include")) find = "(" + type + ") root";
      // When two ids give the same field name, only the first in document order gets a field.
      if (seen.add(field)) {
        fields.append("  public final ").append(type).append(' ').append(field).append(";\n");
        init.append("    this.").append(field).append(" = ").append(find).append(";\n");
      }
    }
    // Recursion covers every child element, including children of elements that have no id.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) collectFields((Element) n, false, bindingLayouts, seen, fields, init);
    }
  }

  /** "activity_broker_payment" → "ActivityBrokerPayment" (upper) / "spinner_Account" → "spinnerAccount". */
  static String camel(String s, boolean upperFirst) {
    StringBuilder b = new StringBuilder();
    // Empty parts are skipped and the rest of each part is kept as is, so "item__row" gives
    // "ItemRow".
    for (String part : s.split("_")) {
      if (!part.isEmpty()) b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    if (!upperFirst && b.length() > 0) b.setCharAt(0, Character.toLowerCase(b.charAt(0)));
    return b.toString();
  }

  // ---- files ----

  static void write(Path out, String className, String source) throws IOException {
    // For example, "a.b.C" is written to out/a/b/C.java.
    Path f = out.resolve(className.replace('.', '/') + ".java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, source);
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    // Takes the first package="..." anywhere in the file, and gives null when there is none or the
    // file is missing.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static List<Path> list(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      // Sorting fixes the processing order, which decides which copy wins when files overwrite one
      // another.
      return s.sorted().toList();
    }
  }

  static void delete(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order deletes children before their folder, so each directory is already empty
      // when it is removed.
      for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
    }
  }

  static void unzip(Path zip, Path dir) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        Path o = dir.resolve(e.getName()).normalize();
        // Entries that would normalize outside dir, such as "../x", are skipped, and so is every
        // module-info.class, so no module descriptor reaches the merged folder.
        if (!o.startsWith(dir) || e.getName().endsWith("module-info.class")) continue;
        if (e.isDirectory()) {
          Files.createDirectories(o);
        } else {
          Files.createDirectories(o.getParent());
          // Copies only the current entry's bytes and replaces any file already at that path.
          Files.copy(z, o, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
