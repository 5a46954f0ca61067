/*
 * Recognises split-archive volume names and gathers a file's sibling volumes into a VolumeSet,
 * along with the names the numbering shows to be absent. parseName is the core: it tries five
 * case-insensitive patterns, then three lenient dot-segment scans, and yields an ArchiveNameInfo
 * whose integer type drives everything else (1 .zip.NNN, 2 .zNN, 3 .partN.rar, 4 .rNN, 5 .7z.NNN;
 * 0 or null for none). isVolumeOf, getBaseName and getVolumeNumber reuse parseName and add
 * fallbacks that fold an unnumbered .zip or .rar main volume into the .zNN or .rNN group.
 * buildVolumeSet chains them: it classifies the seed, collects matching siblings, sorts them, then
 * checks the numbering for gaps.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract and made only of static members, so it is used without instances.
 */
public abstract class ArchiveVolumeUtils {
   /**
    * The optional (?:\D.*) tail must start with a non-digit,
    * so "a.zip.001.bak" matches but "a.zip.0012" does not.
    */
   public static final Pattern ZIP_NUMBERED_PATTERN = Pattern.compile("^(.+\\.zip)\\.(\\d{3})(?:\\D.*)?$", Pattern.CASE_INSENSITIVE);
   /**
    * Group 1 is the base before '.zNN' and group 2 is the two digits; a tail must begin with a
    * non-digit, so 'a.z01.tmp' matches and 'a.z012' does not.
    */
   public static final Pattern ZIP_Z_PATTERN = Pattern.compile("^(.+)\\.z(\\d{2})(?:\\D.*)?$", Pattern.CASE_INSENSITIVE);
   /**
    * The part number takes any count of digits, so 'a.part1.rar' and 'a.part001.rar' both match,
    * and group 2 keeps any leading zeros.
    */
   public static final Pattern RAR_PART_PATTERN = Pattern.compile("^(.+)\\.part(\\d+)\\.rar(?:\\D.*)?$", Pattern.CASE_INSENSITIVE);
   /**
    * A plain '.rar' never matches, because 'ar' are not digits.
    */
   public static final Pattern RAR_R_PATTERN = Pattern.compile("^(.+)\\.r(\\d{2})(?:\\D.*)?$", Pattern.CASE_INSENSITIVE);
   /**
    * Same shape as the numbered zip pattern, with '.7z' closing group 1, so 'a.7z.002' gives base
    * 'a.7z' and number 2.
    */
   public static final Pattern SEVEN_Z_PATTERN = Pattern.compile("^(.+\\.7z)\\.(\\d{3})(?:\\D.*)?$", Pattern.CASE_INSENSITIVE);

   /**
    * Tries the strict patterns in a fixed order and returns at the first hit, then runs the
    * lenient scans; null, blank or unrecognised names give null. A number that fails to parse
    * leaves the volume number at 0, which can happen only where the digit count is unbounded, as
    * in '.partN.rar'.
    */
   public static ArchiveNameInfo parseName(String fileName) {
      if (fileName != null && !fileName.trim().isEmpty()) {
         // The numbered zip form is tried first, and its base keeps '.zip', so 'a.zip.001' gives
         // base 'a.zip' and number 1.
         Matcher m = ZIP_NUMBERED_PATTERN.matcher(fileName);
         if (m.matches()) {
            return parseNumberedInfo(1, m, fileName);
         }
         m = ZIP_Z_PATTERN.matcher(fileName);
         if (m.matches()) {
            String numStr = m.group(2);
            int num = 0;

            try {
               num = Integer.parseInt(numStr);
            } catch (Exception e) {
            }

            String base = m.group(1);
            // Formatting with %02d reproduces the matched text, because the pattern allows exactly
            // two digits.
            String suffix = String.format(Locale.ROOT, ".z%02d", Integer.valueOf(num));
            return createInfo(2, base, num, StringUtils2.concat(base, suffix), suffix, fileName);
         }
         m = RAR_PART_PATTERN.matcher(fileName);
         if (m.matches()) {
            String numStr = m.group(2);
            int num = 0;

            try {
               num = Integer.parseInt(numStr);
            } catch (Exception e) {
            }

            String base = m.group(1);
            // Unlike the z and r branches, the suffix reuses the matched digit text, so
            // 'a.part01.rar' keeps 'part01' while its number is 1.
            String suffix = ".part" + numStr + ".rar";
            return createInfo(3, base, num, StringUtils2.concat(base, suffix), suffix, fileName);
         }
         m = RAR_R_PATTERN.matcher(fileName);
         if (m.matches()) {
            String numStr = m.group(2);
            int num = 0;

            try {
               num = Integer.parseInt(numStr);
            } catch (Exception e) {
            }

            String base = m.group(1);
            String suffix = String.format(Locale.ROOT, ".r%02d", Integer.valueOf(num));
            // Old-style RAR numbers are shifted by one, so '.r00' becomes 1 and '.r01' becomes 2;
            // this leaves 0 for the unnumbered '.rar' main volume, which getVolumeNumber ranks as
            // 0.
            return createInfo(4, base, num + 1, StringUtils2.concat(base, suffix), suffix, fileName);
         }
         m = SEVEN_Z_PATTERN.matcher(fileName);
         if (m.matches()) {
            return parseNumberedInfo(5, m, fileName);
         }

         // ★ 宽松识别：文件名里任意位置的 ".zip." / ".7z." 段落，其后为三位数字
         String[] parts = fileName.split("\\.", -1);
         // Split limit -1 keeps trailing empty segments. Scanning from the second-to-last segment
         // leftwards picks the rightmost keyword that has at least one segment on each side.
         if (parts.length >= 3) {
            for (int i = parts.length - 2; i >= 1; i--) {
               // normalizeLetters lowers ASCII letters and drops spaces and symbols, so a segment
               // such as 'ZIP ' still counts as 'zip'.
               String kw = normalizeLetters(parts[i]);
               int volumeType = 0;
               if ("zip".equals(kw)) volumeType = 1;
               else if ("7z".equals(kw))  volumeType = 5;
               else continue;

               String tail = joinParts(parts, i + 1, parts.length);
               String digits = digitsOnly(tail);
               // The tail must start with a digit and hold exactly three digits in total, counted
               // across all later segments. Example: 'movie.zip .001' fails the strict pattern
               // because of the space and splits to 'movie', 'zip ', '001'. At i = 1 this gives kw
               // 'zip', tail '001', digits '001', base 'movie', number 1 and type 1.
               if (digits.length() == 3 && !tail.isEmpty()) {
                  char first = tail.charAt(0);
                  if (first >= '0' && first <= '9') {
                     String base = joinParts(parts, 0, i);
                     if (!base.isEmpty()) {
                        // Built from the normalised keyword kw rather than the raw segment, so
                        // stray spacing or case in the keyword does not carry over.
                        String displayBase = StringUtils2.concat3(base, ".", kw);
                        String suf = ".".concat(digits);
                        String full = StringUtils.join3(".", kw, suf);
                        int num; try { num = Integer.parseInt(digits); } catch (Exception e) { num = 0; }
                        return createInfo(volumeType, displayBase, num, StringUtils2.concat(displayBase, suf), full, fileName);
                     }
                  }
               }
            }
         }

         // ★ 宽松识别：任意位置的 ".partN.rar" 片段
         String[] parts2 = fileName.split("\\.", -1);
         // Starting at length - 2 guarantees that parts2[k + 1] exists for the 'rar' check.
         // Example: 'show.Part 2.RAR' fails the strict pattern because of the space; at k = 1 the
         // segment normalises to 'part2', its digits are '2' and the next segment is 'rar', giving
         // base 'show', number 2 and type 3.
         if (parts2.length >= 3) {
            for (int k = parts2.length - 2; k >= 1; k--) { // 从右向左扫描
               String part = normalizeLetters(parts2[k]);
               if (!part.startsWith("part")) continue;

               // Only the digits after 'part' are kept, so 'part2b' yields '2', and a segment with
               // no digits is skipped.
               String digits = digitsOnly(part.substring(4));
               if (digits.isEmpty()) continue;

               String kw2 = normalizeLetters(parts2[k + 1]);
               if (!"rar".equals(kw2)) continue;

               String base = joinParts(parts2, 0, k);
               if (!base.isEmpty()) {
                  int num;
                  try { num = Integer.parseInt(digits); } catch (Exception e) { num = 0; }
                  String suffix = StringUtils2.wrapNumber(num, ".part", ".rar");
                  return createInfo(3, base, num, StringUtils2.concat(base, suffix), suffix, fileName);
               }
            }
         }
         // ★ 宽松识别：ZIP / RAR 旧式分卷（…zNN / …rNN）
         String[] parts3 = fileName.split("\\.", -1);
         // Starts at the last segment and needs only one segment before it; after normalisation
         // the segment must be exactly 'z' or 'r' plus two digits. Example: 'backup. z01' splits
         // to 'backup' and ' z01', which normalises to 'z01', giving base 'backup', number 1 and
         // type 2.
         if (parts3.length >= 2) {
            for (int i = parts3.length - 1; i >= 1; i--) {
               String kw = normalizeLetters(parts3[i]); // z00 / r01
               if (kw.length() != 3) continue;
               char c0 = kw.charAt(0);
               if (c0 != 'z' && c0 != 'r') continue;
               String num = kw.substring(1);
               if (num == null || num.isEmpty()) continue;
               boolean digitsOk = true;
               for (int j = 0; j < num.length(); j++) {
                  char c = num.charAt(j);
                  if (c < '0' || c > '9') { digitsOk = false; break; }
               }
               if (!digitsOk) continue;

               String base = joinParts(parts3, 0, i);
               if (base.isEmpty()) continue;

               int n; try { n = Integer.parseInt(num); } catch (Exception e) { n = 0; }
               if (c0 == 'z') {
                  String suffix = String.format(Locale.ROOT, ".z%02d", Integer.valueOf(n));
                  return createInfo(2, base, n, base.concat(suffix), suffix, fileName);
               } else {
                  String suffix = String.format(Locale.ROOT, ".r%02d", Integer.valueOf(n));
                  // Same shift as the strict .rNN branch, so 'r00' becomes volume 1.
                  return createInfo(4, base, n + 1, base.concat(suffix), suffix, fileName);
               }
            }
         }
         // No strict or lenient pass matched, so the name is not treated as a volume.
         return null;
      }
      return null;
   }

   /**
    * Bases are compared case-insensitively. When the name parses to the requested type, the base
    * comparison decides outright, so 'A.Z03' matches type 2 with base 'a'. Otherwise only a bare
    * base-plus-'.zip' or base-plus-'.rar' name can match, depending on StringUtils2.ordinal(type).
    */
   public static boolean isVolumeOf(int type, String fileName, String baseName) {
      if (fileName != null && baseName != null && type != 0) {
         String baseLower = baseName.toLowerCase(Locale.ROOT);
         ArchiveNameInfo info = parseName(fileName);
         if (info != null && info.type == type) {
            return info.baseName.toLowerCase(Locale.ROOT).equals(baseLower);
         }
         String fn = fileName.toLowerCase(Locale.ROOT);
         // 无编号的主卷（.zip / .rar）归入 .zNN / .rNN 分卷组
         int ordinal = StringUtils2.ordinal(type);
         // The comparison is exact against the lowercased base plus extension, so a name such as
         // 'a.zip.bak' does not match here.
         if (ordinal == 1) {
            return fn.equals(baseLower + ".zip");
         }
         if (ordinal == 3) {
            return fn.equals(baseLower + ".rar");
         }
      }
      return false;
   }

   /**
    * isExtraBase is true when the display name differs from the file name, ignoring case; this
    * means the file name carries more than base and suffix, as when the display name is 'a.z01'
    * for the file 'a.z01.tmp'.
    */
   public static ArchiveNameInfo createInfo(int type, String baseName, int volumeNumber, String displayBaseName, String actualSuffix, String fileName) {
      boolean isExtraBase = !displayBaseName.equalsIgnoreCase(fileName);
      return new ArchiveNameInfo(type, baseName, volumeNumber, displayBaseName, actualSuffix, isExtraBase);
   }

   /**
    * Shared by the .zip.NNN and .7z.NNN branches; any type other than 1 gets '.7z' in
    * actualSuffix, so the method fits only those two. Three digits such as '007' give number 7.
    */
   public static ArchiveNameInfo parseNumberedInfo(int type, Matcher m, String fileName) {
      String numStr = m.group(2);
      int num = 0;

      try {
         num = Integer.parseInt(numStr);
      } catch (Exception e) {
      }

      String base = m.group(1);
      String suffix = "." + m.group(2);
      String actualSuffix = StringUtils2.append(type == 1 ? ".zip" : ".7z", suffix);
      return createInfo(type, base, num, StringUtils2.concat(base, suffix), actualSuffix, fileName);
   }

   /**
    * Concatenates every ASCII digit in order, so '0 0 1' gives '001'; null or empty input gives
    * the empty string.
    */
   public static String digitsOnly(String s) {
      if (s != null && !s.isEmpty()) {
         StringBuilder sb = new StringBuilder(s.length());

         for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
               sb.append(c);
            }
         }

         return sb.toString();
      } else {
         return "";
      }
   }

   /**
    * Rejoins parts[from..to) with the dots that split removed, so ['a','b','zip'] with 0..2 gives
    * 'a.b'. An empty or out-of-range span gives the empty string, which the callers treat as no
    * base.
    */
   public static String joinParts(String[] parts, int from, int to) {
      if (from >= 0 && to <= parts.length && from < to) {
         StringBuilder sb = new StringBuilder();

         for (int i = from; i < to; i++) {
            if (i > from) {
               sb.append('.');
            }

            sb.append(parts[i]);
         }

         return sb.toString();
      } else {
         return "";
      }
   }

   /**
    * Works on ASCII only: upper-case letters are lowered by adding 32, lower-case letters and
    * digits are kept, and every other character, including spaces, dots and non-ASCII letters, is
    * dropped, so 'Z 01' gives 'z01'.
    */
   public static String normalizeLetters(String s) {
      if (s != null && !s.isEmpty()) {
         StringBuilder sb = new StringBuilder(s.length());

         for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 'A' && c <= 'Z') {
               sb.append((char)(c + 32));
            } else if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
               sb.append(c);
            }
         }

         return sb.toString();
      } else {
         return "";
      }
   }

   /**
    * Returns a Chinese label chosen by StringUtils2.ordinal(type); type 0 and ordinals outside 0
    * to 4 get the unknown-format label.
    */
   public static String describeType(int type) {
      if (type != 0) {
         switch (StringUtils2.ordinal(type)) {
            case 0:
               return "ZIP 数字分卷 (.zip.001)";
            case 1:
               return "ZIP 传统分卷 (.z01)";
            case 2:
               return "RAR 新格式分卷 (.part1.rar)";
            case 3:
               return "RAR 旧格式分卷 (.r00)";
            case 4:
               return "7Z 分卷 (.7z.001)";
            default:
               break;
         }
      }
      return "未知格式";
   }

   /**
    * Returns null when the seed is null, missing or not a regular file, when it is not recognised,
    * when its folder cannot be listed, or when no sibling qualifies. Otherwise the set carries the
    * type, the sorted volumes, the first of them as firstVolume, and the absent names.
    */
   public static VolumeSet buildVolumeSet(File seedFile) {
      if (seedFile != null && seedFile.exists() && seedFile.isFile()) {
         int archiveType = getArchiveType(seedFile.getName());

         // parseName does not recognise a bare '.zip' or '.rar', so such a seed is promoted to the
         // .zNN or .rNN type only when a numbered sibling with the same base exists. For example,
         // 'a.zip' beside 'a.z01' becomes type 2, while a lone 'a.zip' stays 0 and gives null.
         if (archiveType == 0) {
            String seedName = seedFile.getName();
            String lower = seedName.toLowerCase(Locale.ROOT);
            File parent = seedFile.getParentFile();
            if (parent != null && parent.isDirectory()) {
               if (lower.endsWith(".zip") && hasSiblingOfType(parent, seedName.substring(0, seedName.length() - 4), 2)) {
                  archiveType = 2;
               } else if (lower.endsWith(".rar")
                     && !RAR_PART_PATTERN.matcher(seedName).matches()
                     && hasSiblingOfType(parent, seedName.substring(0, seedName.length() - 4), 4)) {
                  archiveType = 4;
               } else {
                  archiveType = 0;
               }
            } else {
               archiveType = 0;
            }
         }

         if (archiveType == 0) return null;

         List<File> volumes;
         if (seedFile.exists()) {
            File parent = seedFile.getParentFile();
            if (parent != null && parent.isDirectory()) {
               // getBaseName lowercases the base and isVolumeOf compares case-insensitively, so
               // siblings that differ only in case are collected.
               String base = getBaseName(archiveType, seedFile.getName());
               if (base != null) {
                  volumes = new ArrayList<>();
                  File[] siblings = parent.listFiles();
                  if (siblings != null) {
                     for (File sibling : siblings) {
                        if (sibling.isFile() && isVolumeOf(archiveType, sibling.getName(), base)) {
                           volumes.add(sibling);
                        }
                     }
                     // Sorting must precede the gap checks, because the numbered-form check below
                     // walks the list in order.
                     sortVolumes(volumes, archiveType);
                  } else {
                     volumes = null;
                  }
               } else {
                  volumes = null;
               }
            } else {
               volumes = null;
            }
         } else {
            volumes = null;
         }
         if (volumes == null || volumes.isEmpty()) return null;

         VolumeSet info = new VolumeSet();
         info.type = archiveType;
         info.setVolumes(volumes);
         info.firstVolume = volumes.get(0);
         List<File> found = info.volumes;
         // A set without a volume list is returned with no completeness check.
         if (found == null) return info;

         // 检查分卷是否齐全，记录缺失的分卷名
         int type = info.type;
         List<String> missing = new ArrayList<>();

         // Each branch works out which names the found numbering implies and records those with no
         // matching volume; isComplete is then true only when none are absent.
         switch (StringUtils2.ordinal(type)) {
            case 1:
               boolean hasMainZip = false;
               int maxZIndex = 0;

               for (File file : found) {
                  if (file == null) {
                     continue;
                  }
                  // An unnumbered '.zip' is the main volume, so it is noted separately and left
                  // out of the maximum. Example: a.z01 and a.z03 without a.zip give a maximum of
                  // 3, and both the '.zip' main volume and '.z02' are reported.
                  if (file.getName().toLowerCase(Locale.ROOT).endsWith(".zip") && getArchiveType(file.getName()) == 0) {
                     hasMainZip = true;
                     continue;
                  }

                  ArchiveNameInfo nameInfo = parseName(file.getName());
                  if (nameInfo != null && nameInfo.type == 2) {
                     maxZIndex = Math.max(maxZIndex, nameInfo.volumeNumber);
                  }
               }

               if (!hasMainZip && maxZIndex > 0) {
                  missing.add(info.getBaseName() + ".zip");
               }

               for (int num = 1; num <= maxZIndex; num++) {
                  if (!hasVolume(type, num, found)) {
                     String expectedFileName = String.format(Locale.ROOT, "%s.z%02d", info.getBaseName(), Integer.valueOf(num));
                     missing.add(expectedFileName);
                  }
               }
               break;
            case 2:
               int maxPartIndex = 0;
               // partWidth tracks the longest digit run seen, so absent names keep the same zero
               // padding: part01 and part03 give width 2, a maximum of 3, and an absent
               // '.part02.rar'.
               int partWidth = 1;

               for (File file : found) {
                  ArchiveNameInfo nameInfo = parseName(file != null ? file.getName() : null);
                  if (nameInfo != null && nameInfo.type == 3) {
                     maxPartIndex = Math.max(maxPartIndex, nameInfo.volumeNumber);
                     Matcher pm = RAR_PART_PATTERN.matcher(file.getName());
                     if (pm.matches()) {
                        partWidth = Math.max(partWidth, pm.group(2).length());
                     }
                  }
               }

               for (int index = 1; index <= maxPartIndex; index++) {
                  if (!hasVolume(type, index, found)) {
                     missing.add(info.getBaseName() + ".part" + String.format(Locale.ROOT, "%0" + partWidth + "d", Integer.valueOf(index)) + ".rar");
                  }
               }
               break;
            case 3:
               boolean hasMainRar = false;
               // Starting at -1 means a group holding only the main '.rar' expects no .rNN
               // volumes. The volumeNumber - 1 undoes the shift parseName applies, turning volume
               // 3 back into r-index 2.
               int maxRNumber = -1;

               for (File file : found) {
                  if (file != null) {
                     String fileName = file.getName().toLowerCase(Locale.ROOT);
                     if (fileName.endsWith(".rar") && getArchiveType(file.getName()) == 0) {
                        hasMainRar = true;
                     } else {
                        ArchiveNameInfo nameInfo = parseName(file.getName());
                        if (nameInfo != null && nameInfo.type == 4) {
                           maxRNumber = Math.max(maxRNumber, nameInfo.volumeNumber - 1);
                        }
                     }
                  }
               }

               if (!hasMainRar && maxRNumber >= 0) {
                  missing.add(info.getBaseName() + ".rar");
               }

               // Example: a.rar, a.r00 and a.r02 give a maximum of 2; r-index 1 has no volume
               // numbered 2, so the base with '.r01' is listed.
               for (int num = 0; num <= maxRNumber; num++) {
                  if (!hasVolume(type, num + 1, found)) {
                     String expectedFileName = String.format(Locale.ROOT, "%s.r%02d", info.getBaseName(), Integer.valueOf(num));
                     missing.add(expectedFileName);
                  }
               }
               break;
            case 0:
            case 4:
               // Relies on the list being in ascending volume order and lists every number skipped
               // between consecutive volumes, starting from 1; names that give 0 are ignored.
               // Example: .001 and .004 list .002 and .003 after the base name.
               int expected = 1;

               for (File file : found) {
                  int number = getVolumeNumber(type, file != null ? file.getName() : null);
                  if (number > 0) {
                     for (; expected < number; expected++) {
                        String base = info.getBaseName();
                        int typeOrdinal = StringUtils2.ordinal(type);
                        missing.add(typeOrdinal != 0 && typeOrdinal != 4
                              ? StringUtils.prefixNumber(expected, "volume_")
                              : String.format(Locale.ROOT, "%s.%03d", base, Integer.valueOf(expected)));
                     }
                     expected = number + 1;
                  }
               }
               break;
            default:
               break;
         }

         info.missingParts = missing;
         info.isComplete = missing.isEmpty();
         return info;
      }
      return null;
   }

   /** The volume set of a file (buildVolumeSet under the name the screens call). */
   public static VolumeSet findVolumeSet(File seedFile) {
      return buildVolumeSet(seedFile);
   }

   public static int detectVolumeType(String fileName) {
      return getArchiveType(fileName);
   }

   public static String getVolumeBaseName(int type, String fileName) {
      return getBaseName(type, fileName);
   }

   /**
    * 0 stands for an unrecognised name, including a null or blank one.
    */
   public static int getArchiveType(String fileName) {
      ArchiveNameInfo info = parseName(fileName);
      return info != null ? info.type : 0;
   }

   /**
    * Returns the lowercased base. If parsing gives a different type, only a bare '.zip', or a
    * '.rar' that is not a '.partN.rar' name, can still yield a base, depending on
    * StringUtils2.ordinal(type); it goes through StringUtils2.trimEnd with the four-character
    * extension length. Anything else gives null.
    */
   public static String getBaseName(int type, String fileName) {
      if (fileName != null && type != 0) {
         ArchiveNameInfo info = parseName(fileName);
         if (info != null && info.type == type) {
            return info.baseName == null ? null : info.baseName.toLowerCase(Locale.ROOT);
         }
         String name = fileName.toLowerCase(Locale.ROOT);
         switch (StringUtils2.ordinal(type)) {
            case 1:
               if (name.endsWith(".zip")) {
                  String base = StringUtils2.trimEnd(4, 0, fileName);
                  return base == null ? null : base.toLowerCase(Locale.ROOT);
               }
               break;
            case 3:
               if (name.endsWith(".rar") && !RAR_PART_PATTERN.matcher(fileName).matches()) {
                  String base = StringUtils2.trimEnd(4, 0, fileName);
                  return base == null ? null : base.toLowerCase(Locale.ROOT);
               }
               break;
            default:
               break;
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Requires both isVolumeOf and a parsed type equal to type, so an unnumbered main volume
    * accepted by isVolumeOf's fallback does not count; only a numbered volume does. A folder that
    * cannot be listed gives false.
    */
   public static boolean hasSiblingOfType(File parent, String base, int type) {
      File[] siblings = parent.listFiles();
      if (siblings != null) {
         for (File sibling : siblings) {
            if (sibling != null
                  && sibling.isFile()
                  && isVolumeOf(type, sibling.getName(), base)
                  && getArchiveType(sibling.getName()) == type) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A name that parses to the same type returns its parsed number. Otherwise a '.zip' name in the
    * branch for ordinal 1 gets 9999, above any two-digit .zNN. Everything else gets 0, including
    * the unnumbered '.rar', which ranks below '.r00' because that parses to 1; null names and type
    * 0 also give 0.
    */
   public static int getVolumeNumber(int type, String fileName) {
      if (fileName != null && type != 0) {
         ArchiveNameInfo info = parseName(fileName);
         if (info != null && info.type == type) {
            return info.volumeNumber;
         }
         String name = fileName.toLowerCase(Locale.ROOT);
         switch (StringUtils2.ordinal(type)) {
            case 1:
               // 无编号的 .zip 主卷排在所有 .zNN 之后
               if (name.endsWith(".zip")) {
                  return 9999;
               }
               break;
            case 3:
               if (name.endsWith(".rar") && RAR_PART_PATTERN.matcher(fileName).matches()) {
                  return 0;
               }

               return 0;
            default:
               return 0;
         }

         return 0;
      } else {
         return 0;
      }
   }

   /**
    * Linear scan in which null entries count as volume 0; every call reparses each name, so the
    * gap checks grow with the square of the group size.
    */
   public static boolean hasVolume(int type, int volumeNumber, List<File> volumes) {
      for (File volume : volumes) {
         int fileVolumeNumber = getVolumeNumber(type, volume != null ? volume.getName() : null);
         if (fileVolumeNumber == volumeNumber) {
            return true;
         }
      }

      return false;
   }

   /**
    * Ordering is left to VolumeComparator for the given type; a null list is left alone.
    */
   public static void sortVolumes(List<File> volumes, final int type) {
      if (volumes != null) {
         Collections.sort(volumes, new VolumeComparator(type));
      }
   }
}
