// Stand-in for the Dropbox Core SDK (DbxUserFilesRequests): keeps the remote files in a local folder; see README.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DbxUserFilesRequests {

    private static final int PAGE_SIZE = 100;

    private final DbxClientV2 client;

    public DbxUserFilesRequests(DbxClientV2 client) {
        this.client = client;
    }

    public ListFolderBuilder listFolderBuilder(String path) {
        return new ListFolderBuilder(this, path);
    }

    // A cursor is "offset:recursive:path"; each page lists the folder again from that offset.
    public ListFolderResult listFolderContinue(String cursor) throws DbxException {
        String[] parts = cursor.split(":", 3);
        return list(parts[2], Boolean.parseBoolean(parts[1]), Integer.parseInt(parts[0]));
    }

    public DbxDownloader<FileMetadata> download(String path) throws DbxException {
        File file = file(path);
        if (!file.isFile()) {
            throw new DbxException("path/not_found/");
        }
        return new DbxDownloader<>(fileMetadata(path, file), file);
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    public void deleteV2(String path) throws DbxException {
        // A folder that still holds entries is not removed by File.delete, so deleting it throws
        // here, while Dropbox deletes a folder with all its contents.
        if (!file(path).delete()) {
            throw new DbxException("path_lookup/not_found/");
        }
    }

    ListFolderResult list(String path, boolean recursive, int offset) throws DbxException {
        File folder = file(path);
        if (!folder.isDirectory()) {
            throw new DbxException("path/not_found/");
        }
        List<Metadata> entries = new ArrayList<>();
        collect(folder, path, recursive, entries);
        int end = Math.min(offset + PAGE_SIZE, entries.size());
        return new ListFolderResult(new ArrayList<>(entries.subList(offset, end)),
                end + ":" + recursive + ":" + path, end < entries.size());
    }

    private void collect(File folder, String path, boolean recursive, List<Metadata> entries) {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String childPath = path + "/" + file.getName();
            if (file.isDirectory()) {
                // Folders come back as plain Metadata in this stub, where the Dropbox SDK returns
                // FolderMetadata for them.
                entries.add(new Metadata(childPath));
                if (recursive) {
                    collect(file, childPath, true, entries);
                }
            } else {
                entries.add(fileMetadata(childPath, file));
            }
        }
    }

    File file(String path) throws DbxException {
        return new File(client.folder(), path);
    }

    // Dropbox keeps the client-modified time to the second.
    FileMetadata fileMetadata(String path, File file) {
        return new FileMetadata(path, new Date(file.lastModified() / 1000 * 1000), file.length());
    }
}
