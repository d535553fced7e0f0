package com.sp.here.core;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * multipart/form-data 请求体: each addPart writes one part under a random boundary; the closing
 * boundary is written once, when the body is first read.
 */
public class SimpleMultipartEntity implements HttpEntity {

    private final static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    private String boundary;
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean isSetLast = false;

    public SimpleMultipartEntity() {
        StringBuilder buf = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        boundary = buf.toString();
    }

    /**
     * 文本参数
     */
    public void addPart(String key, String value) {
        write("--" + boundary + "\r\n");
        write("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
        write("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        write(value + "\r\n");
    }

    /**
     * 文件参数, sent with its file name as application/octet-stream.
     */
    public void addPart(String key, File file) {
        write("--" + boundary + "\r\n");
        write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"\r\n");
        write("Content-Type: application/octet-stream\r\n");
        write("Content-Transfer-Encoding: binary\r\n\r\n");
        try {
            out.write(FileUtils.readFileToByteArray(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        write("\r\n");
    }

    private void write(String s) {
        try {
            out.write(s.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeLastBoundaryIfNeeds() {
        if (isSetLast) {
            return;
        }
        write("--" + boundary + "--\r\n");
        isSetLast = true;
    }

    @Override
    public long getContentLength() {
        writeLastBoundaryIfNeeds();
        return out.size();
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        writeLastBoundaryIfNeeds();
        outstream.write(out.toByteArray());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public void consumeContent() throws IOException, UnsupportedOperationException {
    }

    @Override
    public InputStream getContent() throws IOException, UnsupportedOperationException {
        writeLastBoundaryIfNeeds();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
