/*
 * Shows a titled screen with a QR code that encodes a URL, together with a button that saves the
 * image. The title and URL come from a FragmentParam passed as mExtra. ZXing encodes the URL into
 * a bit matrix, which is converted pixel by pixel into a 300 dp square bitmap. The save button
 * hands that bitmap to FileTool.saveFile on a background task.
 */
package com.dordero.app.view.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.toolkit.AsyncTaskTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.IAsyncCallback;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

public class QrCodeShowFragment extends NormalFragment {

    protected ImageView mCodeView;

    protected String mTitle;
    protected String mUrl;

    protected TextView mSaveBtn;

    protected Bitmap mQrCodeBitmap;

    @Override
    protected void initView() {

        // The title and URL are read before super.initView() runs, so they are already set when
        // the base setup continues.
        if( mExtra != null && mExtra instanceof FragmentParam ){
            FragmentParam param = (FragmentParam) mExtra;
            mTitle = param.title;
            mUrl = param.url;
        }

        super.initView();
    }

    @Override
    protected String getTitleName() {
        return mTitle;
    }

    @Override
    protected String getMenuText() {
        return null;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.qrcode_fragment;
    }

    @Override
    protected void menuAction() {

    }

    @Override
    protected void bindContentView() {

        mSaveBtn = (TextView) mRoot.findViewById(R.id.qr_code_save);
        mCodeView = (ImageView) mRoot.findViewById(R.id.qr_code_image);
    }

    @Override
    protected void initContentView() {

        // The code is drawn at 300 dp square, converted to pixels. If encoding fails, createBitmap
        // returns null, the image view is given null, and the save button does nothing except show
        // its hint.
        mQrCodeBitmap = createBitmap(mUrl, Utils.dip2px(mContext, 300), Utils.dip2px(mContext, 300) );

        mCodeView.setImageBitmap(mQrCodeBitmap);
    }

    @Override
    protected void bindContentListener() {
        // AvoidDoubleClickListener is used so that a rapid second tap does not start another save.
        mSaveBtn.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {

                Log.w("debug", "保存到相册");

                if( mQrCodeBitmap != null ){
                    AsyncTaskTool.AsyncExecuteWithBlock(mContext, new IAsyncCallback() {
                        @Override
                        public void doInBackground() {
                            FileTool.saveFile(mContext, mQrCodeBitmap, "1", "1" );
                        }

                        @Override
                        public void onPostExecute() {

                        }
                    });
                }

                // The SAVED hint is shown as soon as the click is handled, without waiting for the
                // background save in onPostExecute.
                HintTool.hint(getActivity(), getResources().getString(R.string.SAVED));

            }
        });
    }

    public static class FragmentParam {
        public FragmentParam( String title, String url ){
            this.title = title;
            this.url = url;
        }

        public String title;

        public String url;

    }


    /**
     * Returns null when ZXing throws a WriterException; the exception is reported to Sentry.
     */
    private Bitmap createBitmap(String content, int w, int h) {
        BitMatrix matrix = null;
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            matrix = writer.encode(content, BarcodeFormat.QR_CODE, w, h);

            bitmap = bitMatrix2Bitmap(matrix);

        } catch (WriterException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return bitmap;
    }

    /**
     * Converts the matrix into a white-background, black-module bitmap. i is the column and j the
     * row, and pixels are stored row by row at index i + j * w; with w = 3, pixel (2, 1) goes to
     * index 5.
     */
    private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }

        // RGB_565 has no alpha channel, which is enough for pure black and white and uses half the
        // memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }



}
