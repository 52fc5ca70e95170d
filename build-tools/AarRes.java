// Run by exec-maven-plugin as:  java build-tools/AarRes.java <key=value>...
// 1. extracts classes.jar (+ libs/*.jar) of every AAR listed in target/aar/main-aars.txt into target/classes and of those in test-aars.txt into target/test-classes
// 2. copies each AAR's res/ (and merges the AARs' assets/ with the app's) to target/aar/res/<aar>/ rewriting what aapt v1 can't read (<id>, <macro>, duplicate styleable attrs)
// 3. builds a stub "android" package with the framework resources newer than framework-res.apk (API 29), ids taken from android-all
// 4. runs aapt v1 once: resources.ap_ + R.java for the app package, extra app packages and every AAR package with resources
// 5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
// 6. lays out target/kotlin-src for kotlinc: the .kt files not named in ktExcludes, beside every .java file of the
//    source roots (read only to resolve Java symbols; javac compiles them later, with the pom's excludes)
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarRes {
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    Path target = Paths.get(opt.get("target"));
    Path work = target.resolve("aar");
    List<Path> mainAars = list(work.resolve("main-aars.txt"));
    List<Path> testAars = list(work.resolve("test-aars.txt"));
    for (Path a : mainAars) extractClasses(a, target.resolve("classes"));
    for (Path a : testAars) extractClasses(a, target.resolve("test-classes"));

    // --- resources ---
    Path resOut = work.resolve("res");
    deleteTree(resOut);
    Set<String> excluded = new HashSet<>(Arrays.asList(opt.getOrDefault("excludeRPackages", "").split(",")));
    List<String> libPackages = new ArrayList<>();
    List<Path> libRes = new ArrayList<>();
    Map<String, String> macros = new HashMap<>();
    Map<Path, Map<String, byte[]>> resFiles = new LinkedHashMap<>();
    for (Path aar : mainAars) {
      Map<String, byte[]> files = new TreeMap<>();
      String manifest = null; String rtxt = "";
      try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
          if (e.isDirectory()) continue;
          if (e.getName().startsWith("res/")) files.put(e.getName(), z.readAllBytes());
          else if (e.getName().equals("AndroidManifest.xml")) manifest = new String(z.readAllBytes(), StandardCharsets.UTF_8);
          else if (e.getName().equals("R.txt")) rtxt = new String(z.readAllBytes(), StandardCharsets.UTF_8);
        }
      }
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest == null ? "" : manifest);
      String pkg = m.find() ? m.group(1) : null;
      if (pkg != null && !rtxt.isBlank() && !excluded.contains(pkg)) libPackages.add(pkg);
      if (files.isEmpty()) continue;
      Path dir = resOut.resolve(aar.getParent().getParent().getParent().getFileName() + "." + aar.getFileName().toString().replaceAll("\\.aar$", ""));
      resFiles.put(dir, files);
      for (Map.Entry<String, byte[]> f : files.entrySet())
        if (f.getKey().matches("res/values[^/]*/[^/]+\\.xml")) {
          Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL)
              .matcher(new String(f.getValue(), StandardCharsets.UTF_8));
          while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
        }
    }
    // aapt v1 needs every @id/x to be declared before use (aapt2 accepts forward references): declare them all
    Set<String> ids = new TreeSet<>();
    Pattern idRef = Pattern.compile("\"@id/([A-Za-z0-9_.]+)\"");
    for (Map<String, byte[]> files : resFiles.values())
      for (Map.Entry<String, byte[]> f : files.entrySet())
        if (f.getKey().endsWith(".xml")) { Matcher m = idRef.matcher(new String(f.getValue(), StandardCharsets.UTF_8)); while (m.find()) ids.add(m.group(1)); }
    Path appResDir = Paths.get(opt.get("res"));
    if (Files.isDirectory(appResDir))
      try (Stream<Path> w = Files.walk(appResDir)) {
        for (Path f : w.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
          Matcher m = idRef.matcher(Files.readString(f)); while (m.find()) ids.add(m.group(1)); }
      }
    Path idsDir = resOut.resolve("_ids/res/values");
    Files.createDirectories(idsDir);
    Files.writeString(idsDir.resolve("ids.xml"), "<resources>\n" + ids.stream()
        .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
    libRes.add(idsDir.getParent());
    for (Map.Entry<Path, Map<String, byte[]>> r : resFiles.entrySet()) {
      for (Map.Entry<String, byte[]> f : r.getValue().entrySet()) {
        Path out = r.getKey().resolve(f.getKey());
        Files.createDirectories(out.getParent());
        byte[] data = f.getValue();
        if (f.getKey().endsWith(".xml") && !f.getKey().startsWith("res/raw")) {
          String s = new String(data, StandardCharsets.UTF_8);
          if (s.startsWith("<") || s.startsWith("\uFEFF<")) data = fixXml(s, macros).getBytes(StandardCharsets.UTF_8);
        }
        Files.write(out, data);
      }
      libRes.add(r.getKey().resolve("res"));
    }

    // --- framework stub with resources newer than framework-res.apk ---
    Path stubApk = buildFrameworkStub(work.resolve("framework-stub"));

    // --- aapt ---
    Path gen = Paths.get(opt.get("genDir"));
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = Paths.get(opt.get("apk"));
    Files.createDirectories(apk.getParent());
    List<String> extra = new ArrayList<>();
    for (String p : opt.getOrDefault("appExtraPackages", "").split(",")) if (!p.isBlank()) extra.add(p);
    for (String p : libPackages) if (!extra.contains(p)) extra.add(p);
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", opt.get("manifest"), "-I", stubApk.toString(), "-I", opt.get("frameworkRes"),
        "-J", gen.toString(), "-F", apk.toString(), "--extra-packages", String.join(":", extra)));
    if (Files.isDirectory(appResDir)) { cmd.add("-S"); cmd.add(appResDir.toString()); }
    for (Path p : libRes) { cmd.add("-S"); cmd.add(p.toString()); }
    // the app's assets and the AARs' assets/ (e.g. a library's data files) merged into one folder, the app's first
    Path assets = work.resolve("assets");
    deleteTree(assets);
    Files.createDirectories(assets);
    Path appAssets = Paths.get(opt.get("assets"));
    if (Files.isDirectory(appAssets))
      try (Stream<Path> w = Files.walk(appAssets)) {
        for (Path f : w.filter(Files::isRegularFile).collect(Collectors.toList())) {
          Path out = assets.resolve(appAssets.relativize(f).toString());
          Files.createDirectories(out.getParent());
          Files.copy(f, out);
        }
      }
    for (Path aar : mainAars)
      try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
          if (e.isDirectory() || !e.getName().startsWith("assets/")) continue;
          Path out = assets.resolve(e.getName().substring("assets/".length()));
          if (Files.exists(out)) continue;
          Files.createDirectories(out.getParent());
          Files.write(out, z.readAllBytes());
        }
      }
    cmd.add("-A"); cmd.add(assets.toString());
    Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", cmd)));
    run(cmd);
    // aapt v1 writes ~2.7 MB of javadoc per R.java (x30 packages); strip comments to keep javac/kotlinc fast
    try (Stream<Path> w = Files.walk(gen)) {
      for (Path r : w.filter(x -> x.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
        String s = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL).matcher(Files.readString(r)).replaceAll("");
        Files.writeString(r, s.replaceAll("(?m)^\\s*\\n", ""));
      }
    }

    // --- Kotlin sources ---
    Path ktSrc = target.resolve("kotlin-src");
    deleteTree(ktSrc);
    Set<String> ktExcludes = new HashSet<>();
    for (String k : opt.getOrDefault("ktExcludes", "").split(",")) if (!k.isBlank()) ktExcludes.add(k.trim());
    for (String root : opt.getOrDefault("sourceRoots", "").split(",")) {
      Path r = Paths.get(root.trim());
      if (root.isBlank() || !Files.isDirectory(r)) continue;
      try (Stream<Path> w = Files.walk(r)) {
        for (Path f : w.filter(Files::isRegularFile).collect(Collectors.toList())) {
          String rel = r.relativize(f).toString().replace('\\', '/');
          if (!(rel.endsWith(".java") || rel.endsWith(".kt")) || ktExcludes.contains(rel)) continue;
          Path out = ktSrc.resolve(rel);
          Files.createDirectories(out.getParent());
          Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }

    // --- Robolectric config ---
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.write(cfg, List.of(
        "android_merged_manifest=" + Paths.get(opt.get("manifest")).toAbsolutePath(),
        "android_merged_resources=" + appResDir.toAbsolutePath(),
        "android_merged_assets=" + assets.toAbsolutePath(),
        "android_resource_apk=" + apk.toAbsolutePath(),
        "android_custom_package=" + opt.get("package")));
    System.out.println("[AarRes] " + mainAars.size() + " main AARs, " + testAars.size() + " test AARs, R packages: "
        + (1 + extra.size()) + ", apk " + apk);
  }

  static String fixXml(String s, Map<String, String> macros) {
    s = s.replaceAll("<macro name=\"[^\"]+\">.*?</macro>", "");
    s = Pattern.compile("<macro name=\"[^\"]+\">.*?</macro>", Pattern.DOTALL).matcher(s).replaceAll("");
    for (int i = 0; i < 5 && s.contains("@macro/"); i++) {   // macros may refer to macros
      Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      m.appendTail(sb);
      s = sb.toString();
    }
    s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
         .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
    // aapt v1: "Fraction types not allowed" for <dimen>30%</dimen> (material 1.12)
    s = s.replaceAll("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // aapt v1 treats <attr format=".." name="android:x"/> as a redefinition (constraintlayout 2.1.x)
    s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>")
         .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
    // aapt v1 rejects an attr listed twice in one declare-styleable
    Matcher ds = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(s);
    StringBuilder sb = new StringBuilder();
    while (ds.find()) {
      Set<String> seen = new HashSet<>();
      Matcher a = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?/>").matcher(ds.group(2));
      StringBuilder body = new StringBuilder();
      while (a.find()) a.appendReplacement(body, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
      a.appendTail(body);
      ds.appendReplacement(sb, Matcher.quoteReplacement(ds.group(1) + body + ds.group(3)));
    }
    ds.appendTail(sb);
    return sb.toString();
  }

  // Resources of the android-all (API 35) framework that framework-res.apk (API 29) lacks, e.g. attr/lStar,
  // as a second "android" package (aapt -x => package id 0x01) with the real ids pinned by public.xml.
  static Path buildFrameworkStub(Path dir) throws Exception {
    Path apk = dir.resolve("android-stub.apk");
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    Set<String> known = new HashSet<>();
    Map<String, Integer> typeIds = new HashMap<>();
    Process p = new ProcessBuilder(opt.getOrDefault("aapt", "aapt"), "dump", "resources", opt.get("frameworkRes"))
        .redirectErrorStream(true).start();
    Pattern spec = Pattern.compile("spec resource 0x01([0-9a-f]{2})[0-9a-f]{4} android:([a-z]+)/(\\S+):");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) {
        Matcher m = spec.matcher(l);
        if (m.find()) {
          known.add(m.group(2) + "/" + m.group(3).replace('.', '_'));
          typeIds.put(m.group(2), Integer.parseInt(m.group(1), 16));
        }
      }
    }
    p.waitFor();
    StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
    try (URLClassLoader cl = new URLClassLoader(new URL[] {Paths.get(opt.get("androidAll")).toUri().toURL()}, null)) {
      Map<String, String> decl = Map.of(
          "attr", "<attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>",
          "color", "<color name=\"%s\">#00000000</color>", "dimen", "<dimen name=\"%s\">0dp</dimen>",
          "id", "<item type=\"id\" name=\"%s\"/>", "string", "<string name=\"%s\">stub</string>",
          "integer", "<integer name=\"%s\">0</integer>", "bool", "<bool name=\"%s\">false</bool>",
          "drawable", "<drawable name=\"%s\">#00000000</drawable>");
      int n = 0;
      for (String type : decl.keySet()) {
        for (Field f : cl.loadClass("android.R$" + type).getFields()) {
          if (f.getType() != int.class || known.contains(type + "/" + f.getName())) continue;
          // API 35 also has flagged ("staged") ids in other type blocks (e.g. 0x01b7....): skip those
          if (((f.getInt(null) >> 16) & 0xff) != typeIds.getOrDefault(type, -1)) continue;
          values.append("  ").append(String.format(decl.get(type), f.getName())).append('\n');
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, f.getName(), f.getInt(null)));
          n++;
        }
      }
      System.out.println("[AarRes] framework stub: " + n + " resources newer than " + opt.get("frameworkRes"));
    }
    Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n"));
    Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n"));
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    run(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }

  static void extractClasses(Path aar, Path dest) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          ZipInputStream inner = new ZipInputStream(z);
          for (ZipEntry c; (c = inner.getNextEntry()) != null; ) {
            // keep META-INF/*.kotlin_module (kotlinc needs it for top-level/extension functions of -ktx AARs)
            if (c.isDirectory() || c.getName().matches("META-INF/(MANIFEST\\.MF|.*\\.(SF|RSA|DSA))")) continue;
            Path out = dest.resolve(c.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, inner.readAllBytes());
          }
        }
      }
    }
  }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    List<String> out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.toList());
    int rc = p.waitFor();
    // aapt prints harmless "ResourceType W ... entry count inconsistent" lines for the two android packages
    out.stream().filter(l -> !l.startsWith("ResourceType W") && !l.isBlank()).forEach(l -> System.out.println("[aapt] " + l));
    if (rc != 0) throw new RuntimeException("failed (" + rc + "): " + String.join(" ", cmd));
  }

  static List<Path> list(Path classpathFile) throws IOException {   // written by dependency:build-classpath
    if (!Files.exists(classpathFile)) return List.of();
    return Arrays.stream(Files.readString(classpathFile).trim().split(File.pathSeparator))
        .filter(s -> s.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
