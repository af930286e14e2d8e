/*
 * Turns key=value arguments into a single aapt run after preparing AAR dependencies. main walks
 * each scope folder under aars, unpacks each AAR with unzip and copies its class entries into the
 * main or test class folder. Along the way it gathers the resource folders and manifest packages
 * of non-test AARs. Those two lists become extra -S options and one colon-joined --extra-packages
 * value, so every AAR must be handled before the command is built. A non-zero aapt exit code
 * becomes this process's exit code.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by exec-maven-plugin (JDK single-file launcher: java tools/AndroidPrep.java ...).
 *
 * 1. Unpacks every .aar that maven-dependency-plugin copied to aars=DIR/<scope>/ into unpacked=DIR/<name>/
 *    and merges its classes.jar into classes=DIR (test scope: testClasses=DIR),
 *    because Maven never puts an AAR's classes on a class path.
 * 2. Runs Debian's aapt once: R.java (final ids) for the app package and, via --extra-packages, for
 *    every AAR that has resources (their classes.jar reference their own R, which AARs do not ship),
 *    plus the binary resources APK (.ap_) that Robolectric loads.
 *
 * Arguments are key=value pairs; see main().
 */
public class AndroidPrep {
  public static void main(String[] args) throws Exception {
    // LinkedHashMap keeps argument order, and a repeated key keeps its last value; only the first
    // '=' splits, so "res=a=b" gives key res and value "a=b".
    Map<String, String> a = new LinkedHashMap<>();
    for (String arg : args) {
      int i = arg.indexOf('=');
      if (i < 0) throw new IllegalArgumentException("expected key=value, got " + arg);
      a.put(arg.substring(0, i), arg.substring(i + 1));
    }
    Path aars = Paths.get(req(a, "aars"));
    Path unpacked = Paths.get(req(a, "unpacked"));
    Path classes = Paths.get(req(a, "classes"));
    Path testClasses = Paths.get(req(a, "testClasses"));

    List<String> resDirs = new ArrayList<>();
    List<String> extraPackages = new ArrayList<>();
    // A missing aars folder is no error: nothing is unpacked, and aapt sees only the app's own
    // res, assets and manifest.
    if (Files.isDirectory(aars)) {
      List<Path> scopes;
      try (Stream<Path> s = Files.list(aars)) {
        // Sorting scope folders here and AAR files below makes the -S and --extra-packages order
        // the same on every run.
        scopes = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
      }
      for (Path scopeDir : scopes) {
        // Only a folder named exactly "test" is test scope; any other name feeds the main classes
        // folder and the resource lists.
        boolean testOnly = scopeDir.getFileName().toString().equals("test");
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(scopeDir)) {
          aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aarFiles) {
          // Example: "foo-1.0.aar" unpacks into unpacked/foo-1.0; the same file name in two scopes
          // lands in one folder, the later scope overwriting.
          String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
          Path dir = unpacked.resolve(name);
          unzip(aar, dir, null);
          Path target = testOnly ? testClasses : classes;
          Path classesJar = dir.resolve("classes.jar");
          // unzip overwrites, so a class present in two AARs ends up as the copy from the AAR
          // handled last.
          if (Files.exists(classesJar)) unzip(classesJar, target, AndroidPrep::isClassOrResource);
          Path res = dir.resolve("res");
          // Test-scope resources never reach R.java or the .ap_, and a res folder holding no
          // regular file is left out.
          if (!testOnly && hasFiles(res)) {
            resDirs.add(res.toString());
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // A package shared by two AARs is passed once; an AAR without a manifest or package
            // attribute adds resources but gets no R class of its own.
            if (pkg != null && !extraPackages.contains(pkg)) extraPackages.add(pkg);
          }
        }
      }
    }

    String aapt = a.getOrDefault("aapt", "/usr/bin/aapt");
    Path gen = Paths.get(req(a, "gen"));
    Path apk = Paths.get(req(a, "apk"));
    Files.createDirectories(gen);
    // aapt writes into these folders, so they must exist before it starts.
    Files.createDirectories(apk.getParent());
    // -m puts R.java under package folders in gen, -f overwrites existing output, and
    // --auto-add-overlay lets the AAR -S folders add resources the app's res does not declare.
    List<String> cmd = new ArrayList<>(Arrays.asList(
        aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", req(a, "manifest"),
        "-I", a.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk"),
        "-J", gen.toString(),
        "-F", apk.toString(),
        "-S", req(a, "res")));
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    String assets = a.get("assets");
    // An assets folder is passed only if it exists and holds at least one file.
    if (assets != null && hasFiles(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    System.out.println("[android-prep] " + String.join(" ", cmd));
    // inheritIO sends aapt's output straight to this console; waitFor blocks until aapt ends.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("[android-prep] aapt failed with exit code " + rc);
      System.exit(rc);
    }
  }

  private static String req(Map<String, String> a, String k) {
    String v = a.get(k);
    if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
    return v;
  }

  /**
   * Example: META-INF/MANIFEST.MF is dropped, META-INF/services/x.Y and com/a/B.class are kept.
   */
  private static boolean isClassOrResource(String entry) {
    return !entry.startsWith("META-INF/") || entry.startsWith("META-INF/services/");
  }

  /**
   * A missing path and a tree of empty folders both count as empty; one regular file at any depth
   * is enough.
   */
  private static boolean hasFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return false;
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  private static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    // The first text matching package="..." anywhere in the file wins, spaces around '=' allowed;
    // a single-quoted value yields null.
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  /**
   * A null filter in unzip accepts every entry.
   */
  interface EntryFilter { boolean accept(String name); }

  /** Extracts zip, keeping entry times so up-to-date checks downstream are not disturbed. */
  private static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    // Entry names resolve against this absolute, normalized root; each file entry creates its
    // parent folders first, since a zip may omit directory entries.
    Path root = dest.toAbsolutePath().normalize();
    try (ZipFile zf = new ZipFile(zip.toFile())) {
      Enumeration<? extends ZipEntry> en = zf.entries();
      while (en.hasMoreElements()) {
        ZipEntry e = en.nextElement();
        if (filter != null && !filter.accept(e.getName())) continue;
        Path out = root.resolve(e.getName()).normalize();
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        try (InputStream in = zf.getInputStream(e)) {
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
        // ZipEntry.getTime gives -1 when no time is stored; such entries, and a zero time, keep
        // the copy's own modification time.
        if (e.getTime() > 0) Files.setLastModifiedTime(out, FileTime.fromMillis(e.getTime()));
      }
    }
  }
}
