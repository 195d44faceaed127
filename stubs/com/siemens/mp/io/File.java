/*
 * Stand-in for the Siemens phone API: the phone's file store, kept as plain files in the folder
 * named by the system property com.siemens.mp.io.dir (by default .siemens-files in the user's
 * home). open creates a missing file and returns a handle positioned at its start.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class File {
    private static final Hashtable open = new Hashtable();
    private static int nextHandle = 1;

    private static java.io.File folder() {
        String dir = System.getProperty("com.siemens.mp.io.dir",
                System.getProperty("user.home") + java.io.File.separator + ".siemens-files");
        java.io.File folder = new java.io.File(dir);
        folder.mkdirs();
        return folder;
    }

    private static RandomAccessFile handle(int fileDescriptor) throws IOException {
        RandomAccessFile file = (RandomAccessFile) open.get(Integer.valueOf(fileDescriptor));
        if (file == null)
            throw new IOException("no open file " + fileDescriptor);
        return file;
    }

    public synchronized int open(String fileName) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new java.io.File(folder(), fileName), "rw");
        int fileDescriptor = nextHandle++;
        open.put(Integer.valueOf(fileDescriptor), file);
        return fileDescriptor;
    }

    public int length(int fileDescriptor) throws IOException {
        return (int) handle(fileDescriptor).length();
    }

    public int read(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        return handle(fileDescriptor).read(buf, offset, numBytes);
    }

    public int write(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        handle(fileDescriptor).write(buf, offset, numBytes);
        return numBytes;
    }

    public void close(int fileDescriptor) throws IOException {
        handle(fileDescriptor).close();
        open.remove(Integer.valueOf(fileDescriptor));
    }
}
