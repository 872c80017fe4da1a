package com.selmelia.weike.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipOrUnZipFiles
{

    /**
     * 压缩
     * 
     * @param zos
     * @param dir
     * @param folderString 要压缩的文件或文件夹
     */
    public static void zipFiles(ZipOutputStream zos, String dir, File folderString)
            throws FileNotFoundException, IOException
    {
        if (folderString.isDirectory())
        {
            String path = null;
            if (dir.length() == 0)
            {
                path = dir + folderString.getName() + "/";
            }
            else if (dir.endsWith("/"))
            {
                path = dir + folderString.getName() + "/";
            }
            else
            {
                path = dir + "/" + folderString.getName() + "/";
            }
            zos.putNextEntry(new ZipEntry(path));
            File[] files = folderString.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                zipFiles(zos, path, files[i]);
            }
        }
        else
        {
            String path = dir + folderString.getName();
            FileInputStream fis = new FileInputStream(folderString);
            zos.putNextEntry(new ZipEntry(path));
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fis.read(buffer)) > 0)
                zos.write(buffer, 0, length);
            fis.close();
        }
    }

    /**
     * 解压缩
     * 
     * @param file
     * @param dir
     */
    public static void unzipFiles(File file, String dir) throws FileNotFoundException, IOException
    {
        File srcZipFile = file;
        String prefixion = dir;
        // Adds a trailing "/" so the entry name can be appended directly to it.
        if (!dir.endsWith("/"))
        {
            prefixion = dir + "/";
        }
        // 解压目标目录，用于拦截跳出该目录的条目
        String destPath = new File(prefixion).getCanonicalPath() + File.separator;
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(srcZipFile));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null)
        {
            szName = zipEntry.getName();

            File tempFile = new File(prefixion + szName);

            // Skips any entry whose resolved path falls outside the target directory, for example
            // a name that contains "../".
            if (!tempFile.getCanonicalPath().startsWith(destPath))
            {
                continue;
            }

            if (!tempFile.getParentFile().exists())
            {
                tempFile.getParentFile().mkdir();
            }
            if (zipEntry.isDirectory())
            { // 文件夹

                if (!tempFile.exists())
                {
                    tempFile.mkdir();
                }
            }
            else
            {// 文件
                if (!tempFile.exists())
                {
                    tempFile.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(tempFile);

                /* 读取(字节)字节到缓冲区 */
                byte[] buffer = new byte[1024];
                int len = 0;
                /* 从ZipInputStream中读取字节 */
                while ((len = inZip.read(buffer)) > 0)
                {
                    /* 把缓冲区的字节写入到FileOutputStream */
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
            }
        }
        inZip.close();
    }
}
