/*
 * Backend stand-in (stubs/server): makes the seed's binary files, each the smallest valid file of
 * its kind: a PDF with one line of real text per page, solid-colour PNGs, an uncompressed AVI with
 * one solid frame per colour, and a Word document. Also reads a multipart/form-data upload.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Files {
    private static final int SIDE = 8;

    private Files() {}

    /**
     * spec is one entry of the seed's "files": {"pdf": [page texts]}, {"png": "#RRGGBB"},
     * {"avi": [frame colours]}, {"docx": "text"} or {"text": "..."}.
     */
    static byte[] make(JSONObject spec) throws JSONException, IOException {
        if (spec.has("pdf")) {
            return pdf(spec.getJSONArray("pdf"));
        } else if (spec.has("png")) {
            return png(spec.getString("png"));
        } else if (spec.has("avi")) {
            return avi(spec.getJSONArray("avi"));
        } else if (spec.has("docx")) {
            return docx(spec.getString("docx"));
        }
        return spec.getString("text").getBytes(StandardCharsets.UTF_8);
    }

    static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "avi": return "video/x-msvideo";
            case "mp4": return "video/mp4";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "html": return "text/html";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "json": return "application/json";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    static int pageCount(JSONObject spec) throws JSONException {
        return spec.has("pdf") ? spec.getJSONArray("pdf").length() : 1;
    }

    static byte[] pdf(JSONArray pages) throws JSONException {
        int count = pages.length();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + count + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < count; i++) {
            String text = pages.getString(i).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String stream = "BT /F1 12 Tf 20 100 Td (" + text + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 200] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] png(String colour) throws IOException {
        int rgb = Integer.parseInt(colour.substring(1), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < SIDE; y++) {
            raw.write(0);
            for (int x = 0; x < SIDE; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteBuffer header = ByteBuffer.allocate(13).putInt(SIDE).putInt(SIDE);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * One second per frame, 8x8 pixels, 24-bit bottom-up BGR frames ("00db" chunks) and an index.
     */
    static byte[] avi(JSONArray colours) throws JSONException {
        int frames = colours.length();
        int frameSize = SIDE * SIDE * 3;
        ByteBuffer avih = le(56).putInt(1000000).putInt(frameSize).putInt(0).putInt(0x10).putInt(frames)
                .putInt(0).putInt(1).putInt(frameSize).putInt(SIDE).putInt(SIDE);
        ByteBuffer strh = le(56).put(ascii("vids")).put(ascii("DIB ")).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(1).putInt(0).putInt(frames).putInt(frameSize).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) SIDE).putShort((short) SIDE);
        ByteBuffer strf = le(40).putInt(40).putInt(SIDE).putInt(SIDE).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(frameSize);
        byte[] strl = list("strl", riff("strh", strh.array()), riff("strf", strf.array()));
        byte[] hdrl = list("hdrl", riff("avih", avih.array()), strl);
        byte[][] chunks = new byte[frames][];
        ByteBuffer index = le(16 * frames);
        int offset = 4;
        for (int i = 0; i < frames; i++) {
            int rgb = Integer.parseInt(colours.getString(i).substring(1), 16);
            byte[] pixels = new byte[frameSize];
            for (int p = 0; p < frameSize; p += 3) {
                pixels[p] = (byte) rgb;
                pixels[p + 1] = (byte) (rgb >> 8);
                pixels[p + 2] = (byte) (rgb >> 16);
            }
            chunks[i] = riff("00db", pixels);
            index.put(ascii("00db")).putInt(0x10).putInt(offset).putInt(frameSize);
            offset += chunks[i].length;
        }
        byte[] movi = list("movi", chunks);
        byte[] body = concat(ascii("AVI "), hdrl, movi, riff("idx1", index.array()));
        return riff("RIFF", body);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] riff(String id, byte[] data) {
        ByteBuffer buffer = le(8 + data.length + (data.length & 1));
        buffer.put(ascii(id)).putInt(data.length).put(data);
        return buffer.array();
    }

    private static byte[] list(String type, byte[]... parts) {
        byte[][] all = new byte[parts.length + 1][];
        all[0] = ascii(type);
        System.arraycopy(parts, 0, all, 1, parts.length);
        return riff("LIST", concat(all));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] docx(String text) throws IOException {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        entry(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
                + "</Types>");
        entry(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
                + "</Relationships>");
        entry(zip, "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                + "<w:body><w:p><w:r><w:t>" + escaped + "</w:t></w:r></w:p></w:body></w:document>");
        zip.close();
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // A fixed time keeps the bytes, and so the file's hash, the same on every start.
        entry.setTime(946684800000L);
        zip.putNextEntry(entry);
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * The part named "file" of a multipart/form-data body: {file name, bytes}, or null.
     */
    static Object[] multipartFile(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + 9).replace("\"", "");
        if (boundary.contains(";")) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        // The body starts with "--boundary", so a CRLF is put before it to treat every delimiter alike.
        byte[] data = concat("\r\n".getBytes(StandardCharsets.US_ASCII), body);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                String fileName = "upload";
                int name = headers.indexOf("filename=\"");
                if (name >= 0) {
                    fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
                }
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(data, headersEnd + 4, content, 0, content.length);
                return new Object[]{fileName, content};
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
