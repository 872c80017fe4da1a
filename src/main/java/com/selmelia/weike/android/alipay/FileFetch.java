/*
 * Downloads one URL into a local file on its own thread, appending each 1024-byte read to savePath
 * and moving fileStart forward by the bytes written. When the downloader reports showProgress, the
 * request carries a Range header from fileStart to fileEnd and reading stops once fileStart
 * reaches fileEnd; otherwise the whole body is read. The volatile stop flag is shared between run
 * and stop(), so another thread can end the transfer between chunks, and every exit path from the
 * request loop sets it. In progress mode fileEnd must be set before run, because a value of zero
 * or less ends run at once.
 */
package com.selmelia.weike.android.alipay;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 按范围下载文件并追加写入本地
 */
final class FileFetch implements Runnable
{

    private String fileUrl; // 原文件地址
    private long fileStart;// 下载开始位置
    private long fileEnd;// 下载结束位置
    private String savePath; // 保存文件地址
    /**
     * Written by run on each exit path and by stop(); volatile so that a stop from another thread
     * is seen at the next check in either loop.
     */
    private volatile boolean stop = false;
    private FileDownloader downloader;

    public FileFetch(String fileUrl, String savePath, FileDownloader downloader)
    {
        this.fileUrl = fileUrl;
        this.savePath = savePath;
        this.downloader = downloader;
    }

    public void run()
    {
        // Nothing left to fetch in range mode: for example fileStart 500 and fileEnd 500 return
        // here before the output file is opened.
        if(downloader.showProgress() && (fileEnd <= 0 || fileStart >= fileEnd))
        {
            stop = true;
            return;
        }

        FileAccess fileAccess = new FileAccess();
        // This loop only ends through stop; a failed request (input still null) sets stop, so it is not sent again.
        while(!stop)
        {
            InputStream input = null;
            int responseCode = 0;
            HttpClient httpClient = null;
            try
            {
                try
                {
                    HttpGet httpGet = new HttpGet(fileUrl);
                    httpClient = new DefaultHttpClient();
                    if(downloader.showProgress())
                    {
                        // HTTP ranges include both ends, so fileStart 0 and fileEnd 1023 give
                        // bytes=0-1023, which is 1024 bytes.
                        String range = "bytes=" + fileStart + "-" + fileEnd;
                        httpGet.addHeader("Range", range);
                    }
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    responseCode = httpResponse.getStatusLine().getStatusCode();
                    // Only these success codes yield a body stream; any other status, such as 404
                    // or 416, sets stop and the break below leaves the outer loop, with finally
                    // still shutting the client down.
                    switch (responseCode)
                    {
                        case HttpStatus.SC_OK:
                        case HttpStatus.SC_CREATED:
                        case HttpStatus.SC_ACCEPTED:
                        case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
                        case HttpStatus.SC_NO_CONTENT:
                        case HttpStatus.SC_RESET_CONTENT:
                        case HttpStatus.SC_PARTIAL_CONTENT:
                        case HttpStatus.SC_MULTI_STATUS:
                            input = httpResponse.getEntity().getContent();
                            break;
                        default:
                            stop = true;
                            break;
                    }
                    if(stop)
                        break;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    stop = true;
                }

                // 没有拿到输入流时结束本轮循环
                if(input == null)
                    continue;

                // 数据临时缓存
                final int bufferLen = 1024;
                byte[] buffer = new byte[bufferLen];
                int offset = 0;
                while ((offset = input.read(buffer, 0, buffer.length)) != -1)
                {
                    // write returns len unchanged, so fileStart moves forward by exactly the bytes
                    // read and keeps pointing at the next byte to request if a timeout makes the
                    // loop ask again.
                    fileStart = fileStart + fileAccess.write(buffer, 0, offset);
                    downloader.writeTempFile();

                    boolean downComplete = true;
                    // In range mode the read loop ends once fileStart is no longer below fileEnd;
                    // with fileStart 0 and fileEnd 1023, one full 1024-byte read makes fileStart
                    // 1024 and ends it.
                    if(downloader.showProgress())
                    {
                        downComplete = fileStart < fileEnd;
                    }
                    if (stop || !downComplete) {
                        break;
                    }
                }

                // Reached after end of stream, the end of the range or an outside stop, so a
                // response that was read ends the task rather than being requested again.
                stop = true;
            }
            catch (SocketTimeoutException e)
            {
                // A timeout before any status arrived ends the task; in progress mode a timeout while
                // reading loops and re-requests from the current fileStart, otherwise it ends the task.
                if(responseCode == 0 || !downloader.showProgress())
                {
                    stop = true;
                }
            }
            catch (IOException e)
            {
                stop = true;
            }
            catch (Exception e)
            {
                stop = true;
            }
            finally
            {
                // 完成后关闭input流
                if(input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (Exception e) {}
                }
                if(httpClient != null)
                {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        // Closed once after the loop, whichever path set stop.
        fileAccess.close();
    }

    public final long getFileStart()
    {
        return fileStart;
    }

    public final void setFileStart(long fileStart)
    {
        this.fileStart = fileStart;
    }

    public final long getFileEnd()
    {
        return fileEnd;
    }

    public final void setFileEnd(long fileEnd)
    {
        this.fileEnd = fileEnd;
    }

    public final boolean isStop()
    {
        return stop;
    }

    public final void stop()
    {
        this.stop = true;
    }

    /**
     * Wraps one append-mode stream to savePath, opened when run creates it; if opening fails the
     * stream stays null, the first write throws, and the generic catch in run sets stop.
     */
    final class FileAccess
    {
        private FileOutputStream outStream;

        public FileAccess()
        {
            try
            {
                outStream = new FileOutputStream(savePath, true);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        public synchronized int write(byte[] b, int start, int len)
                throws IOException
        {
            outStream.write(b, start, len);
            return len;
        }

        public void close()
        {
            try
            {
                outStream.close();
            }
            catch (Exception e) {}
        }
    }
}
