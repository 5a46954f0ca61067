package unnamed;

import android.content.Context;
import android.util.Log;

import com.hzy.libp7zip.P7ZipApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * P7zip extractor — static facade over the native 7-zip command.
 *
 * <p>Extracts plain and split archives. Archives or output paths whose names the
 * 7-zip command line cannot take safely are staged in a temporary workspace
 * first, and the results are moved to the real destination afterwards.</p>
 */
public abstract class P7zipExtractor {

  private static final String TAG = "P7zipExtractor";

  /** Lazy availability flag (null = not yet checked). */
  public static Boolean available = null;

  /** Per-thread store of the most-recently returned 7-zip exit code. */
  public static final ThreadLocal<Integer> lastExitCode = new ThreadLocal<>();

  // ==================== Public API ====================

  /**
   * Indicates whether the native 7-zip library is loaded and usable.
   *
   * @return {@code true} if native calls can be made
   */
  public static boolean isAvailable() {
    if (available == null) {
      try {
        // Touching P7ZipApi initialises the class; a failure means the native part is missing.
        int probe = P7ZipApi.a;
        available = true;
      } catch (Throwable t) {
        available = false;
        Log.e(TAG, "P7zip native library not available: " + t.getMessage());
      }
    }
    return available;
  }

  /**
   * Returns the exit code of the last extraction attempt on the calling thread,
   * or {@code null} if no attempt has been made.
   *
   * @return exit code or null
   */
  public static Integer getLastExitCode() {
    return lastExitCode.get();
  }

  /**
   * Extracts a standard (non-split) archive to a directory.
   *
   * @param archive   source archive file
   * @param extractDir destination directory
   * @param password  password, or null if not required
   * @return the 7-zip exit code; values up to 1 mean success
   */
  public static int extractArchive(File archive, File extractDir, String password) {
    boolean sevenZ = archive.getName().toLowerCase(Locale.ROOT).contains(".7z.");
    return extractWithFallbacks(archive.getAbsolutePath(), extractDir.getAbsolutePath(), password, sevenZ);
  }

  // ==================== Public entry points ====================

  /**
   * Extracts a single archive file to the destination, handling paths that
   * contain characters problematic for the 7-zip native command line.
   *
   * @param archive    source archive or first volume of a split set
   * @param outputPath destination directory (created if absent)
   * @param password   password, or null if not required
   * @return {@code true} on success (exit-code ≤ 1)
   */
  public static boolean extractArchiveFile(File archive, File outputPath, String password) {
    if (!isAvailable()) {
      return false;
    }

    boolean dirtyArchive = hasUnsafeChars(archive.getName());
    boolean dirtyOutput = needsShellQuoting(outputPath.getAbsolutePath());

    if (!outputPath.exists()) {
      outputPath.mkdirs();
    }

    // Fast path: both paths are shell-safe.
    if (!dirtyArchive && !dirtyOutput) {
      int code = extractArchive(archive, outputPath, password);
      if (code > 1) {
        return false;
      }
      return true;
    }

    int initialCode = extractArchive(archive, outputPath, password);
    if (initialCode <= 1) {
      return true;
    }

    if (initialCode == 2) {
      Log.w(TAG, "Direct extraction failed with code 2, retrying through staging workspace");
    }

    // Fallback: stage to a safe temp directory, extract, then move results.
    File tempWorkspace = null;
    try {
      tempWorkspace = createWorkspace("p7zip_extract_");

      File actualArchive = archive;

      if (dirtyArchive) {
        String safeName = "temp_archive_" + System.currentTimeMillis()
            + detectArchiveExtension(archive);
        File safeArchive = new File(tempWorkspace, safeName);
        copyFile(archive, safeArchive);
        actualArchive = safeArchive;
      }

      File extractTarget = outputPath;
      File tempOutput = null;
      if (dirtyOutput) {
        tempOutput = new File(tempWorkspace, "temp_out_" + System.currentTimeMillis());
        if (!tempOutput.exists()) {
          tempOutput.mkdirs();
        }
        extractTarget = tempOutput;
      }

      int code = extractArchive(actualArchive, extractTarget, password);
      if (code > 1) {
        return false;
      }

      if (tempOutput != null) {
        moveContents(tempOutput, outputPath);
      }

      return true;
    } catch (Exception e) {
      Log.e(TAG, "P7zip extraction exception: " + e.getMessage(), e);
      return false;
    } finally {
      deleteRecursively(tempWorkspace);
    }
  }

  /**
   * Extracts a multi-volume (split) archive starting from its first volume.
   *
   * <p>When the first volume or any volume of its set has an unsafe name, all
   * volumes of the set are copied under safe names into a temporary directory
   * before extraction. An unsafe output path is handled through a temporary
   * output directory.</p>
   *
   * @param firstVolume the first-volume file (e.g. {@code foo.7z.001})
   * @param outputPath  destination directory
   * @param password    password, or null if not required
   * @return {@code true} on success
   */
  public static boolean extractSplitArchive(File firstVolume, File outputPath, String password) {
    if (!isAvailable()) {
      Log.e(TAG, "P7zip not available for split archive extraction");
      return false;
    }

    if (firstVolume == null || !firstVolume.exists()) {
      Log.e(TAG, "First volume does not exist");
      return false;
    }

    // Staging is needed when the first volume or any volume of its set has an unsafe name.
    boolean hasDirtyFiles = hasUnsafeChars(firstVolume.getName());
    if (!hasDirtyFiles) {
      ArchiveNameInfo firstInfo = ArchiveVolumeUtils.parseName(firstVolume.getName());
      hasDirtyFiles = firstInfo != null && firstInfo.needsStaging;
    }
    if (!hasDirtyFiles && firstVolume.getParentFile() != null) {
      File[] candidates = firstVolume.getParentFile().listFiles();
      if (candidates != null) {
        for (File candidate : candidates) {
          if (candidate != null && candidate.isFile()
              && isSameArchiveSet(candidate.getName(), firstVolume.getName())) {
            if (hasUnsafeChars(candidate.getName())) {
              hasDirtyFiles = true;
              break;
            }
            ArchiveNameInfo candidateInfo = ArchiveVolumeUtils.parseName(candidate.getName());
            if (candidateInfo != null && candidateInfo.needsStaging) {
              hasDirtyFiles = true;
              break;
            }
          }
        }
      }
    }

    File tempWorkspace = null;
    try {
      if (!outputPath.exists()) {
        outputPath.mkdirs();
      }

      File actualFirstVolume = firstVolume;

      if (hasDirtyFiles) {
        tempWorkspace = createWorkspace("p7zip_split_");

        File firstParent = firstVolume.getParentFile();
        String firstName = firstVolume.getName();
        String baseName = getFirstVolumeName(firstName);
        String safeBase = "temp_split_" + System.currentTimeMillis();

        List<File> copiedFiles = new ArrayList<>();
        File[] siblings = firstParent.listFiles();

        if (siblings != null) {
          for (File f : siblings) {
            if (!f.isFile()) {
              continue;
            }
            if (!isSameArchiveSet(f.getName(), firstName)) {
              continue;
            }
            try {
              String newName = safeBase + getVolumeExtension(f.getName(), baseName);
              File newFile = new File(tempWorkspace, newName);
              copyFile(f, newFile);
              copiedFiles.add(newFile);
              if (f.equals(firstVolume)) {
                actualFirstVolume = newFile;
              }
            } catch (IOException e) {
              Log.e(TAG, "Failed to stage split volume: " + f.getAbsolutePath(), e);
            }
          }
        }

        // The staged volumes are only walked by name; nothing is recorded.
        for (File f : copiedFiles) {
          f.getName();
        }
      }

      String firstVolumePath = actualFirstVolume.getAbsolutePath();
      File actualOutputPath = outputPath;
      File tempOutputPath = null;

      if (needsShellQuoting(outputPath.getAbsolutePath())) {
        if (tempWorkspace == null) {
          tempWorkspace = createWorkspace("p7zip_split_");
        }
        tempOutputPath = new File(tempWorkspace, "temp_out_" + System.currentTimeMillis());
        if (!tempOutputPath.exists()) {
          tempOutputPath.mkdirs();
        }
        actualOutputPath = tempOutputPath;
      }

      int code = extractWithFallbacks(firstVolumePath, actualOutputPath.getAbsolutePath(), password, false);
      if (code <= 1) {
        if (tempOutputPath != null) {
          moveContents(tempOutputPath, outputPath);
        }
        return true;
      }

      return false;
    } catch (Exception e) {
      Log.e(TAG, "P7zip split extraction exception", e);
      return false;
    } finally {
      deleteRecursively(tempWorkspace);
    }
  }

  // ==================== Volume naming helpers ====================

  /**
   * Returns the base name of an archive, stripping volume suffixes so that
   * volumes belonging to the same set share a common base.
   *
   * @param fileName raw file name
   * @return base name without volume suffix
   */
  public static String getArchiveBaseName(String fileName) {
    ArchiveNameInfo info = ArchiveVolumeUtils.parseName(fileName);
    if (info != null) {
      return info.baseName;
    }
    // Fallback for names ArchiveVolumeUtils doesn't recognise.
    return fileName
        .replaceAll("\\.(\\d{3})$", "")
        .replaceAll("\\.part\\d+\\.rar$", ".rar")
        .replaceAll("\\.r\\d{2}$", ".rar")
        .replaceAll("\\.z\\d{2}$", ".zip");
  }

  /**
   * Returns the first-volume suffix for a given archive file name.
   * Used as the default suffix when staging split volumes.
   *
   * @param fileName any archive file name in the set
   * @return first-volume suffix (e.g. {@code ".7z.001"}, {@code ".rar"}); empty if unknown
   */
  public static String getFirstVolumeName(String fileName) {
    // Delegate to ArchiveVolumeUtils first.
    ArchiveNameInfo info = ArchiveVolumeUtils.parseName(fileName);
    if (info != null && info.extension != null) {
      return info.extension;
    }

    // Fall back to suffix patterns.
    String lower = fileName.toLowerCase(Locale.ROOT);
    if (lower.matches(".*\\.7z\\.\\d{3}$")) {
      return ".7z.001";
    }
    if (lower.matches(".*\\.zip\\.\\d{3}$")) {
      return ".zip.001";
    }
    if (lower.matches(".*\\.part\\d+\\.rar$")) {
      return ".part1.rar";
    }
    if (lower.matches(".*\\.r\\d{2}$")) {
      return ".r00";
    }
    if (lower.matches(".*\\.z\\d{2}$")) {
      return ".z01";
    }
    if (lower.endsWith(".rar")) {
      return ".rar";
    }
    if (lower.endsWith(".zip")) {
      return ".zip";
    }
    if (lower.endsWith(".7z")) {
      return ".7z";
    }
    return "";
  }

  /**
   * Extracts the extension portion of a volume file name.
   *
   * @param fileName     volume file name
   * @param defaultExt   fallback if no recognisable extension found
   * @return the volume extension (e.g. {@code ".7z.001"}, {@code ".rar"})
   */
  public static String getVolumeExtension(String fileName, String defaultExt) {
    // Delegate to ArchiveVolumeUtils first.
    ArchiveNameInfo info = ArchiveVolumeUtils.parseName(fileName);
    String ext = info != null ? info.extension : null;
    if (ext != null) {
      return ext;
    }

    String lower = fileName.toLowerCase(Locale.ROOT);
    java.util.regex.Matcher m;

    m = java.util.regex.Pattern.compile(".*(\\.7z\\.\\d{3})$").matcher(lower);
    if (m.matches()) {
      return m.group(1);
    }

    m = java.util.regex.Pattern.compile(".*(\\.zip\\.\\d{3})$").matcher(lower);
    if (m.matches()) {
      return m.group(1);
    }

    m = java.util.regex.Pattern.compile(".*(\\.part\\d+\\.rar)$").matcher(lower);
    if (m.matches()) {
      return m.group(1);
    }
    if (lower.endsWith(".rar")) {
      return ".rar";
    }

    m = java.util.regex.Pattern.compile(".*(\\.r\\d{2})$").matcher(lower);
    if (m.matches()) {
      return m.group(1);
    }
    if (lower.endsWith(".zip")) {
      return ".zip";
    }

    m = java.util.regex.Pattern.compile(".*(\\.z\\d{2})$").matcher(lower);
    if (m.matches()) {
      return m.group(1);
    }

    return defaultExt;
  }

  /**
   * Tells whether two file names belong to the same archive set.
   *
   * @param name      first file name
   * @param otherName second file name
   * @return {@code true} if both names share format and base name
   */
  public static boolean isSameArchiveSet(String name, String otherName) {
    ArchiveNameInfo info = ArchiveVolumeUtils.parseName(name);
    ArchiveNameInfo otherInfo = ArchiveVolumeUtils.parseName(otherName);
    if (info != null && otherInfo != null) {
      return info.format == otherInfo.format && info.baseName.equalsIgnoreCase(otherInfo.baseName);
    }
    String base = getArchiveBaseName(name);
    Locale locale = Locale.ROOT;
    String lowerBase = base.toLowerCase(locale);
    String otherLowerBase = getArchiveBaseName(otherName).toLowerCase(locale);
    return lowerBase.replaceAll("\\.(7z|zip|rar)$", "")
        .equals(otherLowerBase.replaceAll("\\.(7z|zip|rar)$", ""));
  }

  /**
   * Detects the archive extension from the file's signature bytes, falling
   * back to the file name.
   *
   * @param file archive file
   * @return extension including the leading dot, or {@code ".tmp"}
   */
  public static String detectArchiveExtension(File file) {
    if (file == null) {
      return ".tmp";
    }
    String detected = null;
    try (FileInputStream in = new FileInputStream(file)) {
      byte[] header = new byte[12];
      int read = in.read(header);
      // 7z signature
      if (read >= 6 && header[0] == 55 && header[1] == 122 && header[2] == -68 && header[3] == -81
          && header[4] == 39 && header[5] == 28) {
        detected = ".7z";
      // ZIP "PK" headers
      } else if (read >= 4 && header[0] == 80 && header[1] == 75
          && (header[2] == 3 || header[2] == 5 || header[2] == 7)
          && (header[3] == 4 || header[3] == 6 || header[3] == 8)) {
        detected = ".zip";
      // RAR signature
      } else if (read >= 7 && header[0] == 82 && header[1] == 97 && header[2] == 114 && header[3] == 33
          && header[4] == 26 && header[5] == 7) {
        detected = ".rar";
      }
    } catch (IOException e) {
      detected = null;
      Log.w(TAG, "Failed to detect archive extension: " + e.getMessage());
    }
    if (detected != null) {
      return detected;
    }

    String name = file.getName();
    if (name != null && !name.isEmpty()) {
      String lower = name.toLowerCase(Locale.ROOT);
      if (lower.endsWith(".tar.gz")) {
        return ".tar.gz";
      }
      if (lower.endsWith(".tar.bz2")) {
        return ".tar.bz2";
      }
      if (lower.endsWith(".tar.xz")) {
        return ".tar.xz";
      }
      int dot = name.lastIndexOf('.');
      if (dot >= 0 && dot < name.length() - 1) {
        return name.substring(dot);
      }
    }
    return ".tmp";
  }

  // ==================== Path checks ====================

  /**
   * @param value string to check, may be null
   * @return {@code true} if the string contains any whitespace
   */
  public static boolean containsWhitespace(String value) {
    if (value == null) {
      return false;
    }
    for (int i = 0; i < value.length(); i++) {
      if (Character.isWhitespace(value.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param path path to check, may be null
   * @return {@code true} if the path has non-ASCII or command-sensitive characters
   */
  public static boolean needsShellQuoting(String path) {
    if (path == null) {
      return false;
    }
    for (char c : path.toCharArray()) {
      if (c > '\u007f' || c == ' ' || c == '&' || c == '(' || c == ')' || c == '[' || c == ']') {
        return true;
      }
    }
    return false;
  }

  /**
   * @param name file name to check
   * @return {@code true} if the name has non-ASCII or command-sensitive characters
   */
  public static boolean hasUnsafeChars(String name) {
    for (char c : name.toCharArray()) {
      if (c > '\u007f' || c == ' ' || c == '&' || c == '(' || c == ')' || c == '[' || c == ']') {
        return true;
      }
    }
    return false;
  }

  // ==================== Workspace handling ====================

  /**
   * Copies a file, creating the target's parent directory if needed.
   *
   * @param source source file
   * @param target target file
   * @throws IOException if the copy fails
   */
  public static void copyFile(File source, File target) throws IOException {
    File parent = target.getParentFile();
    if (parent != null && !parent.exists() && !parent.mkdirs()) {
      throw new IOException("Unable to create temp file parent");
    }
    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(source), 131072);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target), 131072)) {
      byte[] buffer = new byte[131072];
      while (true) {
        int read = in.read(buffer);
        if (read == -1) {
          break;
        }
        out.write(buffer, 0, read);
      }
    }
  }

  /**
   * Creates a fresh temporary workspace directory.
   *
   * @param prefix directory name prefix
   * @return the created directory
   * @throws Exception if no workspace can be created
   */
  public static File createWorkspace(String prefix) throws Exception {
    WorkspaceFactory factory = WorkspaceFactory.instance;
    if (factory != null) {
      return factory.createWorkspace(prefix);
    }
    Context context = AppContextHolder.context;
    File cacheDir;
    if (context != null) {
      cacheDir = context.getCacheDir();
    } else {
      cacheDir = null;
    }
    if (cacheDir == null) {
      throw new Exception("Unable to create p7zip workspace");
    }
    File dir = new File(cacheDir,
        StringBuilders.of(prefix).append(System.currentTimeMillis()).toString());
    if (!dir.exists() && !dir.mkdirs()) {
      throw new Exception("Unable to create p7zip workspace");
    }
    return dir;
  }

  /**
   * Deletes a file or directory tree; null or missing files are ignored.
   *
   * @param file file or directory to delete
   */
  public static void deleteRecursively(File file) {
    if (file != null && file.exists()) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          if (child.isDirectory()) {
            deleteRecursively(child);
          } else {
            child.delete();
          }
        }
      }
      file.delete();
    }
  }

  /**
   * Moves the contents of one directory into another, copying where a rename fails.
   *
   * @param source source directory
   * @param target target directory (created if absent)
   * @throws IOException if the target cannot be created or a copy fails
   */
  public static void moveContents(File source, File target) throws IOException {
    if (!target.exists() && !target.mkdirs()) {
      throw new IOException("\u65e0\u6cd5\u521b\u5efa\u76ee\u6807\u76ee\u5f55");
    }
    File[] children = source.listFiles();
    if (children != null) {
      for (File child : children) {
        File destination = new File(target, child.getName());
        if (child.isDirectory()) {
          moveContents(child, destination);
          if (!child.delete()) {
            deleteRecursively(child);
          }
        } else if (!child.renameTo(destination)) {
          copyFile(child, destination);
          if (!child.delete()) {
            child.deleteOnExit();
          }
        }
      }
    }
  }

  // ==================== Command execution ====================

  public static int extractWithFallbacks(String archivePath, String outputPath,
      String password, boolean isSevenZipVolume) {
    boolean hasPassword = password != null && !password.isEmpty();

    boolean inputUnsafe =
        containsWhitespace(archivePath)
            || containsWhitespace(outputPath)
            || containsWhitespace(password)
            || needsShellQuoting(archivePath)
            || needsShellQuoting(outputPath);
    if (!inputUnsafe && hasPassword) {
      for (int i = 0; i < password.length(); i++) {
        char c = password.charAt(i);
        if (c == '&' || c == '|' || c == '<' || c == '>' || c == '^'
            || c == '"' || c == '\\' || c == '%') {
          inputUnsafe = true;
          break;
        }
      }
    }

    // Values with whitespace or quotes only form single arguments when quoted.
    boolean quotingRequired =
        containsWhitespace(archivePath)
            || containsWhitespace(outputPath)
            || containsWhitespace(password)
            || containsQuote(archivePath)
            || containsQuote(outputPath)
            || containsQuote(password);
    inputUnsafe = inputUnsafe || quotingRequired;
    boolean alternateQuoting = quotingRequired || !inputUnsafe;

    boolean needsUnicode = false;
    if (hasPassword) {
      for (int i = 0; i < password.length(); i++) {
        if (password.charAt(i) > '\u007f') {
          needsUnicode = true;
          break;
        }
      }
    }

    // Set to 1 once any attempt returns 2.
    int recursiveCode = 0;

    int code = runSevenZip(archivePath, outputPath, password, isSevenZipVolume,
        inputUnsafe, needsUnicode ? "65001" : null, needsUnicode ? "UTF-8" : null);
    if (code <= 1) {
      return code;
    }
    if (code == 2) {
      recursiveCode = 1;
    }

    if (needsUnicode) {
      code = runSevenZip(archivePath, outputPath, password, isSevenZipVolume, inputUnsafe, "936", "WIN");
      if (code <= 1) {
        return code;
      }
      if (code == 2) {
        recursiveCode = 1;
      }

      code = runSevenZip(archivePath, outputPath, password, isSevenZipVolume, inputUnsafe, null, null);
      if (code <= 1) {
        return code;
      }
      if (code == 2) {
        recursiveCode = 1;
      }
    }

    code = runSevenZip(archivePath, outputPath, password, isSevenZipVolume, alternateQuoting,
        needsUnicode ? "65001" : null, needsUnicode ? "UTF-8" : null);
    if (code <= 1) {
      return code;
    }
    if (code == 2) {
      recursiveCode = 1;
    }

    if (needsUnicode) {
      code = runSevenZip(archivePath, outputPath, password, isSevenZipVolume, alternateQuoting, "936", "WIN");
      if (code <= 1) {
        return code;
      }
      if (code == 2) {
        recursiveCode = 1;
      }

      code = runSevenZip(archivePath, outputPath, password, isSevenZipVolume, alternateQuoting, null, null);
      if (code <= 1) {
        return code;
      }
      if (code == 2) {
        recursiveCode = 1;
      }
    }

    // If any attempt returned a fatal error (2), report 2.
    if (recursiveCode != 0) {
      lastExitCode.set(2);
      return 2;
    }

    return code;
  }

  private static boolean containsQuote(String value) {
    return value != null && value.indexOf('"') >= 0;
  }

  public static int runSevenZip(String archivePath, String outputPath, String password,
      boolean isSevenZipVolume, boolean needsQuoting,
      String commandPage, String inputCharset) {
    StringBuilder cmd = new StringBuilder("7z x ");

    if (needsQuoting) {
      archivePath = archivePath == null
          ? "\"\""
          : StringUtils2.concat("\"", archivePath.replace("\"", "\\\""), "\"");
    } else if (archivePath == null) {
      archivePath = "";
    }
    cmd.append(archivePath);
    cmd.append(" -o");
    if (needsQuoting) {
      outputPath = outputPath == null
          ? "\"\""
          : StringUtils2.concat("\"", outputPath.replace("\"", "\\\""), "\"");
    } else if (outputPath == null) {
      outputPath = "";
    }
    cmd.append(outputPath);

    if (isSevenZipVolume) {
      cmd.append(" -t7z");
    }
    if (password != null && !password.isEmpty()) {
      if (commandPage != null && !commandPage.isEmpty()) {
        cmd.append(" -mcp=");
        cmd.append(commandPage);
      }
      if (inputCharset != null && !inputCharset.isEmpty()) {
        cmd.append(" -scc");
        cmd.append(inputCharset);
      }
      cmd.append(" -p");
      if (needsQuoting) {
        cmd.append("\"" + password.replace("\"", "\\\"") + "\"");
      } else {
        cmd.append(password);
      }
    }

    String command = cmd.append(" -y -aoa").toString();
    int code = P7ZipApi.executeCommand(command);
    lastExitCode.set(code);
    return code;
  }

}
