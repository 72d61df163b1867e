// Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.TextRecognizer (not served).
// It does the real work with Debian's tesseract (packages tesseract-ocr, tesseract-ocr-eng): the frame's
// bitmap is written to a temporary PNG, `tesseract <png> stdout tsv` reads it, and the words of each
// tesseract block become one TextBlock (lines joined by "\n", words by " ") with the block's box.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextRecognizer {

    private TextRecognizer() {
    }

    /** True when a tesseract executable is on the PATH. */
    public boolean isOperational() {
        String path = System.getenv("PATH");
        if (path == null) return false;
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, "tesseract").canExecute()) return true;
        }
        return false;
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> result = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) return result;
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // block number -> box, and block number -> text built line by line
            Map<Integer, Rect> boxes = new LinkedHashMap<>();
            Map<Integer, StringBuilder> texts = new LinkedHashMap<>();
            String lastLine = null;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String row;
                while ((row = reader.readLine()) != null) {
                    // level page block par line word left top width height conf text
                    String[] c = row.split("\t", -1);
                    if (c.length < 12 || !c[0].matches("\\d+")) continue;
                    int level = Integer.parseInt(c[0]);
                    int block = Integer.parseInt(c[2]);
                    if (level == 2) {
                        int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
                        boxes.put(block, new Rect(left, top,
                                left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9])));
                    } else if (level == 5 && !c[11].trim().isEmpty()) {
                        String line = c[2] + "/" + c[3] + "/" + c[4];
                        StringBuilder text = texts.get(block);
                        if (text == null) {
                            texts.put(block, new StringBuilder(c[11].trim()));
                        } else {
                            text.append(line.equals(lastLine) ? " " : "\n").append(c[11].trim());
                        }
                        lastLine = line;
                    }
                }
            }
            process.waitFor();
            for (Map.Entry<Integer, StringBuilder> e : texts.entrySet()) {
                Rect box = boxes.containsKey(e.getKey()) ? boxes.get(e.getKey()) : new Rect();
                result.append(result.size(), new TextBlock(e.getValue().toString(), box));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception ignored) {
            // an unreadable bitmap or a failed run gives no blocks
        } finally {
            if (png != null) png.delete();
        }
        return result;
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
