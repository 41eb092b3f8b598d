package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MuPDF's document core (a native renderer): one opened PDF, with its pages, page
 * sizes, page images and text search done by Apache PDFBox. Sizes and hit boxes are in points,
 * from the page's top left corner, as shown (rotation applied).
 */
public class MuPDFCore {
    private PDDocument mDocument;
    private PDFRenderer mRenderer;

    public MuPDFCore(Context context, String path) throws Exception {
        mDocument = PDDocument.load(new File(path));
        mRenderer = new PDFRenderer(mDocument);
    }

    /**
     * -1 once the document is closed.
     */
    public synchronized int countPages() {
        return mDocument != null ? mDocument.getNumberOfPages() : -1;
    }

    public synchronized PointF getPageSize(int page) {
        PDPage pdPage = mDocument.getPage(page);
        PDRectangle box = pdPage.getCropBox();
        if (pdPage.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * The patch (patchX, patchY, patchW, patchH) of the page drawn at pageW x pageH pixels, on
     * white.
     */
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        PointF size = getPageSize(page);
        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, patchW, patchH);
        graphics.translate(-patchX, -patchY);
        try {
            mRenderer.renderPageToGraphics(page, graphics, pageW / size.x, pageH / size.y);
        } catch (IOException e) {
            Log.e("mupdf", "page " + page + " not drawn", e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
        return Bitmap.createBitmap(pixels, patchW, patchH, Bitmap.Config.ARGB_8888);
    }

    /**
     * One box around each place the text appears on the page, matched without regard to case;
     * none when it doesn't appear.
     */
    public synchronized RectF[] searchPage(int page, String text) {
        List<RectF> boxes = new ArrayList<>();
        if (text == null || text.length() == 0) {
            return new RectF[0];
        }
        try {
            PageText pageText = new PageText();
            pageText.setSortByPosition(true);
            pageText.setStartPage(page + 1);
            pageText.setEndPage(page + 1);
            pageText.getText(mDocument);
            String content = pageText.mText.toString().toLowerCase(Locale.ROOT);
            String query = text.toLowerCase(Locale.ROOT);
            int from = content.indexOf(query);
            while (from >= 0) {
                RectF box = null;
                for (int i = from; i < from + query.length(); i++) {
                    TextPosition position = pageText.mPositions.get(i);
                    if (position == null) {
                        continue;
                    }
                    RectF glyph = new RectF(position.getXDirAdj(),
                            position.getYDirAdj() - position.getHeightDir(),
                            position.getXDirAdj() + position.getWidthDirAdj(),
                            position.getYDirAdj());
                    if (box == null) {
                        box = glyph;
                    } else {
                        box.union(glyph);
                    }
                }
                if (box != null) {
                    boxes.add(box);
                }
                from = content.indexOf(query, from + query.length());
            }
        } catch (IOException e) {
            Log.e("mupdf", "page " + page + " not searched", e);
        }
        return boxes.toArray(new RectF[boxes.size()]);
    }

    public synchronized void onDestroy() {
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (IOException e) {
                Log.e("mupdf", "document not closed", e);
            }
        }
        mDocument = null;
        mRenderer = null;
    }

    /**
     * The text of a page, each character beside the glyph it came from (none for the spaces put
     * between words and lines).
     */
    private static class PageText extends PDFTextStripper {
        final StringBuilder mText = new StringBuilder();
        final List<TextPosition> mPositions = new ArrayList<>();

        PageText() throws IOException {
        }

        @Override
        protected void writeString(String string, List<TextPosition> textPositions) {
            for (TextPosition position : textPositions) {
                String unicode = position.getUnicode();
                for (int i = 0; i < unicode.length(); i++) {
                    mText.append(unicode.charAt(i));
                    mPositions.add(position);
                }
            }
            mText.append(' ');
            mPositions.add(null);
        }
    }
}
