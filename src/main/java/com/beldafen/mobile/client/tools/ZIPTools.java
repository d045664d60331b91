/*
 * Unpacks game archives into per-game folders and finds the unpacked start page. The
 * three-argument upZipFile builds destDir/gameId and hands off to the File overload, which
 * canonicalises each entry's target and rejects any that leave the folder before writing it.
 * findGamePath reads only the entry names of the same zip and joins the chosen index.html onto
 * DownloadTools.gamesAbsPath/gameId, so it points at the unpacked file only when destDir was that
 * games path. delete removes a folder tree depth-first.
 */
package com.beldafen.mobile.client.tools;

import com.beldafen.mobile.client.download.DownloadTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks downloaded archives. A game is unpacked into its own folder, named by the game id,
 * under the games directory.
 */
public class ZIPTools {

    private static final String GAME_INDEX = "index.html";

    /**
     * Unpacks the game zip into destDir/gameId, keeping the entry paths.
     */
    public static void upZipFile(String zipPath, String destDir, String gameId) throws ZipException, IOException {
        upZipFile(new File(zipPath), new File(destDir, gameId).getPath());
    }

    /**
     * Unpacks every entry under destDir, keeping the entry paths. An entry that would land
     * outside destDir stops the unpacking.
     */
    public static void upZipFile(File zipFile, String destDir) throws IOException {
        // Canonical form resolves "..", "." and symbolic links, so the prefix check below compares
        // real locations.
        File dest = new File(destDir).getCanonicalFile();
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName()).getCanonicalFile();
                // The separator is appended so a sibling folder does not pass: with dest /g/1,
                // entry "../1x/a" gives /g/1x/a, which starts with "/g/1" but not with "/g/1/". An
                // entry resolving to dest itself, such as "./", is allowed.
                if (!target.equals(dest) && !target.getPath().startsWith(dest.getPath() + File.separator)) {
                    // Files written for earlier entries stay on disk when this is thrown.
                    throw new ZipException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip need not list a directory entry
                // before the files inside it.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Path of the unpacked game's start page: the index.html nearest the root of the zip, under
     * the games directory's gameId folder. Without a readable zip or such an entry, the gameId
     * folder's own index.html.
     */
    public static String findGamePath(String zipPath, String gameId) {
        String index = GAME_INDEX;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            int depth = Integer.MAX_VALUE;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Matching "/index.html" keeps names such as "myindex.html" out while still taking
                // nested paths.
                if (name.equals(GAME_INDEX) || name.endsWith("/" + GAME_INDEX)) {
                    // Depth is the number of path segments: "index.html" is 1, "game/index.html"
                    // is 2. The strict comparison keeps the first entry seen when two share a
                    // depth.
                    int d = name.split("/").length;
                    if (d < depth) {
                        depth = d;
                        index = name;
                    }
                }
            }
        } catch (IOException e) {
            // On a failed read, index keeps the plain "index.html" fallback.
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
        return new File(new File(DownloadTools.gamesAbsPath, gameId), index).getPath();
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the folder cannot be read; then only the folder itself
            // is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // Children are removed first because File.delete does not remove a non-empty folder.
        file.delete();
    }
}
