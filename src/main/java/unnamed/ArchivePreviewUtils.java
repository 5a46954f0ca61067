/*
 * Static helpers for previewing archives read from a stream. readZipEntries walks ZIP local file
 * headers in order without seeking. It skips each entry's data but counts every byte it consumes,
 * so it can record each entry's name, sizes, method, flags and header offset, and report
 * percentage progress through reportProgress. detectArchiveType and isZipArchive sniff the first
 * bytes of a PreviewSource, and copyWithProgress streams data with cancellation checks. The rest
 * build and delete per-stage cache directories, decode little-endian integers, classify password
 * errors and summarise strings for logs.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ArchivePreviewUtils {
	/**
	 * Seven ASCII bytes that detectArchiveType compares against the start of a source. That method
	 * reads only 8 header bytes, so a longer magic could never match.
	 */
	public static final byte[] MAGIC = "MXA_PVT".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] BYTES = MAGIC;

	/**
	 * Logs length and hex hash instead of the text itself. Null is treated as an empty string.
	 */
	public static String describeString(String value) {
		value = value != null ? value : "";
		return "len=" + value.length() + " hash=" + Integer.toHexString(value.hashCode());
	}

	/**
	 * InputStream.skip may return 0 without being at end of stream, so the loop then falls back to
	 * read, whose -1 does signal EOF. For example, skipping 20000 bytes when skip keeps returning
	 * 0 reads 8192, 8192 and then 3616 bytes. A negative count skips nothing.
	 */
	public static void skipFully(InputStream inputStream, long bytesToSkip) throws IOException {
		long remaining = Math.max(0L, bytesToSkip);
		byte[] buffer = new byte[Math.min(128 * 1024, 8192)];
		while(remaining > 0L) {
			long skipped = inputStream.skip(remaining);
			if(skipped <= 0L) {
				int read = inputStream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
				if(read < 0) {
					throw new IOException("Unexpected EOF");
				}
				skipped = read;
			}
			remaining -= skipped;
		}
	}

	/**
	 * Any truncated header, non-PK signature, unknown record type, or entry using a data
	 * descriptor makes the method return null rather than a partial list. The scan ends normally
	 * at a central directory or end record, or at a clean EOF between entries. A totalBytes of
	 * zero or less disables intermediate progress.
	 */
	public static IconSource readZipEntries(
			BufferedInputStream inputStream, long totalBytes, String stageId, ActivityHolder busyProgress) throws IOException {
		long sourceBytes = totalBytes > 0L ? totalBytes : -1L;
		long extractedBytes = 0L;
		int lastProgress = -1;
		ArrayList<ArchiveEntry> entries = new ArrayList<>();
		Map<String, EntryRecord> records = new LinkedHashMap<>();
		byte[] buffer = new byte[128 * 1024];
		while(true) {
			// signatureRead becomes -1 only when EOF arrives before any byte of the signature;
			// that ends the scan normally. One to three bytes followed by EOF returns null.
			byte[] signature = new byte[4];
			int signatureRead = 0;
			while(signatureRead < 4) {
				int read = inputStream.read(signature, signatureRead, 4 - signatureRead);
				if(read < 0) {
					if(signatureRead == 0) {
						signatureRead = -1;
					}
					break;
				}
				signatureRead += read;
			}
			if(signatureRead < 0) {
				break;
			}
			if(signatureRead < 4) {
				return null;
			}
			extractedBytes += 4L;
			lastProgress = reportProgress(busyProgress, sourceBytes, extractedBytes, lastProgress, stageId);
			// Bytes 80 and 75 are the ASCII letters P and K that open every ZIP record signature.
			if((signature[0] != 80) || (signature[1] != 75)) {
				return null;
			}
			// Central directory and end-of-archive records end the scan of local entries.
			if(((signature[2] == 1) && (signature[3] == 2))
					|| ((signature[2] == 5) && (signature[3] == 6))
					|| ((signature[2] == 6) && (signature[3] == 6))
					|| ((signature[2] == 6) && (signature[3] == 7))) {
				break;
			}
			// Only the local file header signature (third and fourth bytes 3 and 4) is parsed past
			// this point.
			if((signature[2] != 3) || (signature[3] != 4)) {
				return null;
			}
			// These 26 bytes follow the signature. Flags sit at offset 2, method at 4, compressed
			// size at 14, uncompressed size at 18, name length at 22 and extra length at 24, all
			// little-endian.
			byte[] fixed = new byte[26];
			int fixedRead = 0;
			while(fixedRead < 26) {
				int read = inputStream.read(fixed, fixedRead, 26 - fixedRead);
				if(read < 0) {
					if(fixedRead == 0) {
						fixedRead = -1;
					}
					break;
				}
				fixedRead += read;
			}
			if(fixedRead != 26) {
				return null;
			}
			extractedBytes += 26L;
			lastProgress = reportProgress(busyProgress, sourceBytes, extractedBytes, lastProgress, stageId);
			int flags = readShort16(fixed, 2);
			int method = readShort16(fixed, 4);
			long compressedSize = readInt32(fixed, 14);
			long uncompressedSize = readInt32(fixed, 18);
			int fileNameLength = readShort16(fixed, 22);
			int extraLength = readShort16(fixed, 24);
			// Flag bit 0x8 means the real sizes follow the data in a data descriptor. The data
			// length is then unknown while streaming, so the entry is rejected.
			if(((flags & 0x8) != 0) || (fileNameLength < 0) || (extraLength < 0)) {
				return null;
			}
			byte[] nameBytes = new byte[fileNameLength];
			int nameRead = 0;
			while(nameRead < fileNameLength) {
				int read = inputStream.read(nameBytes, nameRead, fileNameLength - nameRead);
				if(read < 0) {
					if(nameRead == 0) {
						nameRead = -1;
					}
					break;
				}
				nameRead += read;
			}
			if(nameRead != fileNameLength) {
				return null;
			}
			extractedBytes += fileNameLength;
			byte[] extra = null;
			if(extraLength > 0) {
				extra = new byte[extraLength];
				int extraRead = 0;
				while(extraRead < extraLength) {
					int read = inputStream.read(extra, extraRead, extraLength - extraRead);
					if(read < 0) {
						if(extraRead == 0) {
							extraRead = -1;
						}
						break;
					}
					extraRead += read;
				}
				if(extraRead != extraLength) {
					return null;
				}
				extractedBytes += extraLength;
			}
			lastProgress = reportProgress(busyProgress, sourceBytes, extractedBytes, lastProgress, stageId);
			// Sizes of 0xFFFFFFFF are stored in the ZIP64 extra field (header id 1).
			if((compressedSize == 0xFFFFFFFFL)
					|| (uncompressedSize == 0xFFFFFFFFL)) {
				// The pair holds the uncompressed size first, then the compressed size. In a ZIP64
				// field only the values whose header copy is 0xFFFFFFFF are present, in that
				// order. So if only the compressed size is 0xFFFFFFFF, the first 8 data bytes are
				// read as the compressed size.
				long[] zip64 = null;
				if(extra != null && extra.length >= 4) {
					int pos = 0;
					// Each extra field is a 2-byte id, a 2-byte size, then data. The walk stops at
					// a field that overruns the array. If no id 1 field is found, zip64 stays null
					// and the archive is rejected.
					while(pos + 4 <= extra.length) {
						int headerId = readShort16(extra, pos);
						int dataSize = readShort16(extra, pos + 2);
						int dataStart = pos + 4;
						int dataEnd = dataStart + dataSize;
						if(dataEnd > extra.length) {
							break;
						}
						if(headerId == 0x0001) {
							long parsedUncompressed = uncompressedSize;
							long parsedCompressed = compressedSize;
							int cursor = dataStart;
							if((uncompressedSize == 0xFFFFFFFFL) && (cursor + 8 <= dataEnd)) {
								parsedUncompressed = readLong64(extra, cursor);
								cursor += 8;
							}
							if((compressedSize == 0xFFFFFFFFL) && (cursor + 8 <= dataEnd)) {
								parsedCompressed = readLong64(extra, cursor);
							}
							zip64 = new long[]{parsedUncompressed, parsedCompressed};
							break;
						}
						pos = dataEnd;
					}
				}
				if(zip64 == null) {
					return null;
				}
				uncompressedSize = zip64[0];
				compressedSize = zip64[1];
			}
			// Flag bit 0x800 marks UTF-8 names. Otherwise GB18030 is tried, and UTF-8 is used if
			// that charset cannot be loaded.
			boolean utf8 = (flags & 0x800) != 0;
			Charset charset;
			if(utf8) {
				charset = StandardCharsets.UTF_8;
			} else {
				try {
					charset = Charset.forName("GB18030");
				} catch(Exception e) {
					charset = StandardCharsets.UTF_8;
				}
			}
			String name = new String(nameBytes, charset);
			// 65533 is U+FFFD, the replacement character a decoder inserts for malformed input.
			// Its presence makes the name get decoded again as UTF-8.
			if(!utf8 && (name.indexOf(65533) >= 0)) {
				name = new String(nameBytes, StandardCharsets.UTF_8);
			}
			name = normalizePath(name);
			boolean directory = name.endsWith("/") || name.endsWith("\\");
			name = normalizePath(name);
			// Directories report size 0, and negative sizes are clamped to 0.
			long entrySize = directory ? 0L : Math.max(0L, uncompressedSize);
			// The last argument subtracts the signature, fixed part, name and extra from the
			// running byte count, giving the offset of this local header. For example, a first
			// entry with an 8-byte name and no extra has extractedBytes = 4 + 26 + 8 = 38, so its
			// offset is 0.
			EntryRecord record = new EntryRecord(
					name,
					directory,
					entrySize,
					Math.max(0L, compressedSize),
					method,
					flags,
					extractedBytes - 4L - 26L - fileNameLength - extraLength
			);
			entries.add(new ArchiveEntry(name, directory, entrySize, record.headerOffset));
			// The LinkedHashMap keeps insertion order. A repeated name replaces the earlier record
			// here, while entries keeps both.
			records.put(name, record);
			// The data is read and discarded rather than skipped so that extractedBytes stays
			// exact, which keeps the next entry's header offset correct.
			long toCopy = Math.max(0L, compressedSize);
			while(toCopy > 0L) {
				int read = inputStream.read(buffer, 0, (int) Math.min(buffer.length, toCopy));
				if(read < 0) {
					return null;
				}
				toCopy -= read;
				extractedBytes += read;
				lastProgress = reportProgress(busyProgress, sourceBytes, extractedBytes, lastProgress, stageId);
			}
		}
		// Sent even when the total is unknown, because reportProgress never reports more than 99.
		busyProgress.onProgress(100, stageId);
		return entries.isEmpty() ? null : new IconSource(entries, 7, records);
	}

	/**
	 * The cancel and interrupt checks run before every read, and either one throws IOException.
	 * Progress stays at 99 or below until the output is flushed, then 100 is sent. Neither stream
	 * is closed here.
	 */
	public static void copyWithProgress(
			InputStream inputStream,
			BufferedOutputStream outputStream,
			ProgressListener progressListener,
			long totalBytes,
			String titleId) throws IOException {
		byte[] buffer = new byte[128 * 1024];
		long copied = 0L;
		int lastProgress = -1;
		while(true) {
			if(progressListener.isCancelled() || Thread.currentThread().isInterrupted()) {
				throw new IOException("Operation cancelled");
			}
			int read = inputStream.read(buffer);
			if(read < 0) {
				break;
			}
			outputStream.write(buffer, 0, read);
			copied += read;
			if(totalBytes > 0L) {
				// Example: 50 of 200 bytes copied gives 25.
				int progress = (int) Math.min(99L, (copied * 100L) / totalBytes);
				if(progress != lastProgress) {
					lastProgress = progress;
					progressListener.onProgress(progress, titleId);
				}
			}
		}
		outputStream.flush();
		progressListener.onProgress(100, titleId);
	}

	/**
	 * Every exception becomes false. Only password-like errors are logged, and the name appears
	 * only as a length and hash.
	 */
	public static boolean isZipArchive(PreviewSource previewSource) {
		try {
			return detectArchiveType(previewSource) == 1;
		} catch(Exception e) {
			if(isPasswordError(e)) {
				Log.e("ArchivePreviewSessions", "archive source detect password-error display=" + describeSource(previewSource.getName()) + " error=" + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * The directory name is stageId, then the current milliseconds, an underscore and the absolute
	 * value of nanoTime cut to an int. Checked exceptions leave through sneakyThrow without being
	 * declared.
	 */
	public static File createPreviewCacheDir(Context context, String stageId) {
		try {
			if(context == null) {
				throw new Exception("\u65e0\u6cd5\u521b\u5efa\u9884\u89c8\u7f13\u5b58\u76ee\u5f55");
			}
			File root = new File(context.getCacheDir(), StringUtils2.builderOf(stageId)
					.append(System.currentTimeMillis())
					.append("_")
					.append(Math.abs((int) System.nanoTime()))
					.toString());
			if(!root.exists() && !root.mkdirs()) {
				throw new Exception("\u65e0\u6cd5\u521b\u5efa\u9884\u89c8\u7f13\u5b58\u76ee\u5f55");
			}
			return root;
		} catch(Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	public static String describeSource(String text) {
		text = text != null ? text : "";
		return "len=" + text.length() + " hash=" + Integer.toHexString(text.hashCode());
	}

	/**
	 * Children are deleted first so that each directory is empty when delete is called. Failed
	 * deletions are ignored.
	 */
	public static void deleteRecursively(File target) {
		if(target == null || !target.exists()) {
			return;
		}
		if(target.isDirectory()) {
			File[] children = target.listFiles();
			if(children != null) {
				for(File child : children) {
					deleteRecursively(child);
				}
			}
		}
		target.delete();
	}

	/**
	 * The stream is closed by try-with-resources, and an IOException from open propagates. Type 1
	 * covers local header, end-of-central-directory and 07 08 signatures. Fewer than 4 bytes read
	 * always gives 2.
	 */
	public static int detectArchiveType(PreviewSource previewSource) throws IOException {
		try(InputStream inputStream = previewSource.open()) {
			byte[] header = new byte[8];
			int read = 0;
			while(read < header.length) {
				int size = inputStream.read(header, read, header.length - read);
				if(size < 0) {
					break;
				}
				read += size;
			}
			if((read >= 4) && (header[0] == 80) && (header[1] == 75)
					&& (((header[2] == 3) && (header[3] == 4))
					|| ((header[2] == 5) && (header[3] == 6))
					|| ((header[2] == 7) && (header[3] == 8)))) {
				return 1;
			}
			// The private preview format and any other data are both reported as type 2.
			if((MAGIC != null) && (read >= MAGIC.length)) {
				boolean matches = true;
				for(int i = 0; i < MAGIC.length; i++) {
					if(header[i] != MAGIC[i]) {
						matches = false;
						break;
					}
				}
				if(matches) {
					return 2;
				}
			}
		}
		return 2;
	}

	/**
	 * Returns the value to pass back as lastProgress next time. The listener fires only when the
	 * percentage changes and never above 99. Example: 512 of 2048 bytes gives 25. An unknown total
	 * returns lastProgress unchanged.
	 */
	public static int reportProgress(
			ActivityHolder busyProgress, long totalBytes, long processedBytes, int lastProgress, String stageId) {
		if(totalBytes <= 0L) {
			return lastProgress;
		}
		int progress = (int) Math.min(99L, (processedBytes * 100L) / totalBytes);
		if(progress != lastProgress) {
			busyProgress.onProgress(progress, stageId);
			return progress;
		}
		return lastProgress;
	}

	/**
	 * Matches the two exact codes, or any message containing "encrypted" or "password" in any
	 * case. A null throwable or message is not a password error.
	 */
	public static boolean isPasswordError(Throwable throwable) {
		if(throwable == null) {
			return false;
		}
		String message = throwable.getMessage();
		if(message == null) {
			return false;
		}
		String lower = message.toLowerCase(Locale.ROOT);
		return ("PASSWORD_REQUIRED".equals(message))
				|| ("PASSWORD_WRONG".equals(message))
				|| lower.contains("password required")
				|| lower.contains("wrong password")
				|| lower.contains("invalid password")
				|| lower.contains("incorrect password")
				|| lower.contains("encrypted")
				|| lower.contains("password");
	}

	/**
	 * Turns backslashes into slashes, then strips every leading slash. For example, "\\a\\b"
	 * becomes "a/b"; null becomes "".
	 */
	public static String normalizePath(String path) {
		if(path == null) {
			return "";
		}
		String normalized = path.replace('\\', '/');
		while(normalized.startsWith("/")) {
			normalized = normalized.substring(1);
		}
		return normalized;
	}

	/**
	 * Little-endian, least significant byte first. Each byte is masked with 255 so sign extension
	 * cannot leak into higher bits.
	 */
	public static long readLong64(byte[] array, int index) {
		return ((long) (array[index] & 255))
				| (((long) (array[index + 1] & 255)) << 8)
				| (((long) (array[index + 2] & 255)) << 16)
				| (((long) (array[index + 3] & 255)) << 24)
				| (((long) (array[index + 4] & 255)) << 32)
				| (((long) (array[index + 5] & 255)) << 40)
				| (((long) (array[index + 6] & 255)) << 48)
				| (((long) (array[index + 7] & 255)) << 56);
	}

	public static int readShort16(byte[] array, int index) {
		return (array[index] & 255) | ((array[index + 1] & 255) << 8);
	}

	/**
	 * Returned as a long so 32-bit values keep their unsigned meaning. Four 0xFF bytes give
	 * 4294967295, which equals 0xFFFFFFFFL.
	 */
	public static long readInt32(byte[] array, int index) {
		return ((long) (array[index] & 255))
				| (((long) (array[index + 1] & 255)) << 8)
				| (((long) (array[index + 2] & 255)) << 16)
				| (((long) (array[index + 3] & 255)) << 24);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The declared RuntimeException is never returned. It lets callers write "throw
		// sneakyThrow(...)" so the compiler sees the path end.
		throw (T) throwable;
	}

}
