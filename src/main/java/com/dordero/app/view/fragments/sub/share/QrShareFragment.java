/*
 * A fragment that prepares a share on the "qrcode" channel: it shows how many items are being
 * shared and offers a subject hint and a recipient field. The first button press posts a
 * BuildQrCodeMessage on EventBus. When a "QrShare" message later arrives, its string is encoded as
 * a QR code with ZXing, sized to the ImageView, and shown. That step sets mQrCodeGenerated and
 * mQrCodeBitmap together and turns the button into a save action, so later presses ask for storage
 * permission and write the bitmap in the background. createShare reads the input fields and the
 * extra item list into an IMShare.
 */
package com.dordero.app.view.fragments.sub.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dordero.app.message.BuildQrCodeMessage;
import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMShare;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.toolkit.AsyncTaskTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.IAsyncCallback;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.view.IRequestPermission;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class QrShareFragment extends ShareCommonFragment {

    /**
     * Subject typed by the user; when it is left empty, createShare falls back to its hint.
     */
    protected EditText mSubjectContent;
    protected EditText mRecipientContent;

    protected ImageView mQrCode;

    protected TextView mGenerateButton;

    protected TextView mContentValue;

    protected RelativeLayout mEditShareItem;

    /**
     * Both stay unset until onMessage gets a non-null QR bitmap; the flag decides what the
     * generate button does.
     */
    protected boolean mQrCodeGenerated = false;
    protected Bitmap mQrCodeBitmap = null;

    @Override
    protected void bindView() {
        mSubjectContent = (EditText) mRoot.findViewById(R.id.subject_content);
        mRecipientContent = (EditText) mRoot.findViewById(R.id.recipient_content);
        mQrCode = (ImageView) mRoot.findViewById(R.id.qr_code);
        mGenerateButton = (TextView) mRoot.findViewById(R.id.generate_qr_code);
        mContentValue = (TextView) mRoot.findViewById(R.id.content_value);
        mEditShareItem = (RelativeLayout) mRoot.findViewById(R.id.content_edit);
    }

    @Override
    protected void initView() {
        // The subject hint comes from the first item: a "file" item uses its asset meta name, and
        // any other type uses its item name; a file with no asset or meta leaves the hint empty.
        String defaultSubject = "";
        if (getShareItems().size()>0){
            IMCollectionItem item = getShareItems().get(0);
            if (item.getType().equals("file")){
                if (item.getAsset()!=null && item.getAsset().getMeta()!=null){
                    Meta meta = new Meta(item.getAsset().getMeta());
                    defaultSubject = meta.name;
                }
            }else{
                defaultSubject = item.getItemName();
            }
        }

        // With several items the first name is wrapped, e.g. three items give
        // SHARE_SUBJECT_MULTIPLE formatted with that name and 3.
        if (getShareItems().size()>1){
            defaultSubject = String.format(ResourceTool.getString(R.string.SHARE_SUBJECT_MULTIPLE),defaultSubject,getShareItems().size());
        }

        mContentValue.setText(String.format(ResourceTool.getString(R.string.SHARE_CONTENT_COUNTS),getShareItems().size()));

        mSubjectContent.setHint(defaultSubject);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qr_share_fragment;
    }

    @Override
    protected void bindListener() {
        mGenerateButton.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                // After a QR code has been shown, a press saves it instead of asking for a new
                // one.
                if (mQrCodeGenerated == true){
                    Log.w("debug","保存到相册");
                    if (mQrCodeBitmap!=null){
                        // The write goes ahead only after WRITE_EXTERNAL_STORAGE is granted;
                        // onRefuse handles a denial.
                        requestSpecPermission("android.permission.WRITE_EXTERNAL_STORAGE", new IRequestPermission() {
                            @Override
                            public void onAllow() {
                                // The file write runs in doInBackground, and the "saved" hint
                                // appears only afterwards in onPostExecute.
                                AsyncTaskTool.AsyncExecuteWithBlock(mContext, new IAsyncCallback() {
                                    @Override
                                    public void doInBackground() {
                                        FileTool.saveFile(mContext,mQrCodeBitmap,"1", "1");
                                    }

                                    @Override
                                    public void onPostExecute() {
                                        HintTool.hint(getActivity(), ResourceTool.getString(R.string.SAVED));
                                    }
                                });
                            }

                            @Override
                            public void onRefuse() {
                                HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_SAVE));
                                // On denial an error hint is shown, then a dialog that cannot be
                                // cancelled offers to open settings.
                                new MaterialDialog.Builder(mContext)
                                        .title(ResourceTool.getString(R.string.PERMISSION_REQUEST))
                                        .cancelable(false)
                                        .content(ResourceTool.getString(R.string.ANDROID_STORAGE_PERMISSION_DENIED))
                                        .positiveText(R.string.GO_PERMISSION_SETTINGS)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // ACTION_SETTINGS opens the general system settings
                                                // screen, not this app's permission page.
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                startActivity(intent);
                                            }
                                        })
                                        .negativeText(R.string.CANCEL)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            // The cancel callback does nothing of its own.
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }else{
                    // No QR code yet: the request goes out on EventBus, and the button stays in
                    // generate mode until a "QrShare" message produces a bitmap.
                    EventBus.getDefault().post(new BuildQrCodeMessage());
                }
            }
        });

        // Opens the item editor with the current item list as its extra; the host activity must be
        // a ContainerActivity for this cast.
        mEditShareItem.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                ((ContainerActivity) getActivity()).changeFragment(new ShareEditFragment().setExtra(getShareItems()));
            }
        });
    }

    /**
     * Converts a ZXing matrix to pixels in row-major order: i is the column and j the row, so
     * index = i + j*w. For example, with w = 3, module (2,1) lands at index 5. Set modules become
     * black and all others white.
     */
    private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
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

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // A stride of w matches the row-major layout of rawData.
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Encodes the text as a QR code scaled to w by h; on a WriterException the error is printed
     * and reported through SentryTool, and null is returned.
     */
    private static Bitmap createBitmap(String url, int w, int h) {
        try {
            QRCodeWriter writer = new QRCodeWriter();

            // 把输入的文本转为二维码
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, w, h);

            return bitMatrix2Bitmap(matrix);

        } catch (WriterException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return null;
    }

    @Override
    protected String getChannel() {
        // Channel name written into the IMShare by createShare.
        return "qrcode";
    }

    /**
     * Builds the share record: the recipient comes as typed, the subject is the typed text or else
     * the hint, and the content is always empty.
     */
    @Override
    protected IMShare createShare() {
        IMShare imShare = new IMShare();
        imShare.setChannel(getChannel());
        imShare.setRecipient(mRecipientContent.getText().toString());
        String shareTitle;
        if (mSubjectContent.getText().length()>0){
            shareTitle = mSubjectContent.getText().toString();
        }else{
            shareTitle = mSubjectContent.getHint().toString();
        }
        imShare.setSubject(shareTitle);
        imShare.setContent("");
        // Items are attached only when there is an extra; otherwise the share carries none.
        if (getExtra()!=null)
            imShare.setItems((ArrayList<IMCollectionItem>) getExtra());
        return imShare;
    }

    @Override
    protected void updateShareItem() {
        String defaultSubject = "";
        if (getShareItems().size()>0){
            IMCollectionItem item = getShareItems().get(0);
            if (item.getType().equals("file")){
                if (item.getAsset()!=null && item.getAsset().getMeta()!=null){
                    Meta meta = new Meta(item.getAsset().getMeta());
                    defaultSubject = meta.name;
                }
            }else{
                defaultSubject = item.getItemName();
            }
        }

        if (getShareItems().size()>1){
            defaultSubject = String.format(ResourceTool.getString(R.string.SHARE_SUBJECT_MULTIPLE),defaultSubject,getShareItems().size());
        }

        mSubjectContent.setHint(defaultSubject);
        mContentValue.setText(String.format(ResourceTool.getString(R.string.SHARE_CONTENT_COUNTS),getShareItems().size()));
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name){
            case "QrShare":
                String url = (String) message.getBody().extra;
                // The QR code is sized to the ImageView's current width and height in pixels.
                Bitmap qrCodeBitmap = createBitmap(url,mQrCode.getWidth(), mQrCode.getHeight());
                // A failed encode leaves the image, the button label and the flags unchanged, so
                // the next press posts another request.
                if (qrCodeBitmap!=null){
                    mQrCode.setImageBitmap(qrCodeBitmap);
                    mGenerateButton.setText(ResourceTool.getString(R.string.SHARE_SAVE_QR));
                    mQrCodeGenerated = true;
                    mQrCodeBitmap = qrCodeBitmap;
                }
                break;
        }
    }

}
