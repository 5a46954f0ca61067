/*
 * Describes one multi-volume archive: its type code, first volume, volume list, missing parts and
 * totals. setVolumes keeps totalParts and totalSize in step with the list. getBaseName derives the
 * shared archive name from the first volume, and toString prints a summary with a readable size.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 分卷信息实体类 */
public final class VolumeSet {

    // ================= 成员 =================

    /** 压缩包类型 */
    public int type;
    public File firstVolume;
    /** 所有分卷文件 */
    public List volumes = new ArrayList<>();
    /** 缺失的分卷列表 */
    public List missingParts = new ArrayList<>();
    public boolean isComplete = false;
    public int totalParts = 0;
    public long totalSize = 0;

    // ================= 工具方法 =================

    /** 获取压缩包基础名（不含分卷号和扩展名） */
    public final String getBaseName() {
        // Without a first volume there is no name to parse, so the result is null.
        if (firstVolume == null) return null;
        String name = firstVolume.getName();

        // 使用 ArchiveVolumeUtils 解析
        ArchiveNameInfo info = ArchiveVolumeUtils.parseName(name);
        // The parser's result is used only when its type matches this set's type; otherwise a
        // case-sensitive regex chosen by StringUtils2.ordinal(type) applies. For example,
        // "movie.7z.001" gives "movie.7z", "set.part2.rar" gives "set" and "data.z01" gives
        // "data".
        if (info != null && info.type == type) {
            return info.baseName;
        }

        switch (StringUtils2.ordinal(type)) {
            case 0:
                // 数字分卷（.001 等）
                return name.replaceAll("\\.\\d{3}$", "");

            case 1:
                // 标准 ZIP 分卷（.z01, .z02 ...）
                return name.replaceAll("\\.z\\d{2}$", "").replaceAll("\\.zip$", "");

            case 2:
                // 格式：name.partN.rar
                return name.replaceAll("\\.part\\d+\\.rar$", "");

            case 3:
                // 格式：name.r01 / name.rar
                return name.replaceAll("\\.r\\d{2}$", "").replaceAll("\\.rar$", "");

            case 4:
                // 数字分卷（.001 等）
                return name.replaceAll("\\.\\d{3}$", "");

            default:
                return name;
        }
    }

    public final void setVolumes(List volumes) {
        // The given list is stored as is, and both totals are recomputed on each call. Elements
        // must be File objects, and a missing file adds a length of 0.
        this.volumes = volumes;
        this.totalParts = volumes.size();
        this.totalSize = 0;
        for (File v : (List<File>) volumes) {
            this.totalSize += v.length();
        }
    }

    @Override
    public final String toString() {
        // The size picks the largest fitting unit; for example, 1536 bytes prints "1.50 KB" and
        // 2097152 prints "2.00 MB", formatted in the default locale.
        return "SplitArchiveInfo{" +
                "type=" + StringFormats.typeName(type) +
                ", firstVolume=" + (firstVolume != null ? firstVolume.getName() : "null") +
                ", totalParts=" + totalParts +
                ", totalSize=" + (totalSize < 1024L ? totalSize + " B" :
                                 totalSize < 1048576L ? String.format("%.2f KB", totalSize / 1024.0) :
                                 totalSize < 1073741824L ? String.format("%.2f MB", totalSize / 1.048576E06) :
                                 String.format("%.2f GB", totalSize / 1.073741824E09)) +
                ", isComplete=" + isComplete +
                ", missingParts=" + missingParts +
                '}';
    }
}
