/*
 * Backs a share form for a list of collection items, with subclasses supplying only the channel
 * string through getChannel. bindView finds the form views, and initView and updateShareItem fill
 * in the item count and a default subject hint from the current items. createShare turns the form
 * into an IMShare, picks a thumbnail URL and loads a small bitmap, which the two getters expose
 * afterwards. The edit row hands the current items to ShareEditFragment.
 */
package com.dordero.app.view.fragments.sub.share;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMShare;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public abstract class TencentShareFragment extends ShareCommonFragment {

    protected EditText mSubjectContent;
    protected EditText mRecipientContent;
    protected TextView mContentValue;
    protected RelativeLayout mEditShareItem;
    /**
     * Both are reset by each createShare call; the bitmap stays null when no URL was found or the
     * load failed.
     */
    protected String mShareThumbnailUrl;
    protected Bitmap mShareThumbnail;

    @Override
    protected void bindView() {
        // initView, updateShareItem, createShare and the click listener all dereference these
        // fields, so this lookup has to run before any of them.
        mSubjectContent = (EditText) mRoot.findViewById(R.id.subject_content);
        mRecipientContent = (EditText) mRoot.findViewById(R.id.recipient_content);
        mContentValue = (TextView) mRoot.findViewById(R.id.content_value);
        mEditShareItem = (RelativeLayout) mRoot.findViewById(R.id.content_edit);
    }

    /**
     * Returns what the last createShare left here, or null before any call.
     */
    public Bitmap getShareThumbnail() {
        return mShareThumbnail;
    }

    public String getShareThumbnailUrl() {
        return mShareThumbnailUrl;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tencent_share_fragment;
    }

    @Override
    protected void initView() {
        // The default subject comes from the first item: a "file" item uses the name from its
        // asset Meta, which stays empty if the asset or its meta is missing, and any other type
        // uses getItemName. An empty item list keeps the empty string.
        String defaultSubject = "";
        if (getShareItems().size() > 0) {
            IMCollectionItem item = getShareItems().get(0);
            if (item.getType().equals("file")) {
                if (item.getAsset() != null && item.getAsset().getMeta() != null) {
                    Meta meta = new Meta(item.getAsset().getMeta());
                    defaultSubject = meta.name ;
                }
            } else {
                defaultSubject = item.getItemName();
            }
        }

        // With several items the name goes into the SHARE_SUBJECT_MULTIPLE template together with
        // the count; three items whose first is named report give format(template, "report", 3).
        if (getShareItems().size() > 1) {
            defaultSubject = String.format(ResourceTool.getString(R.string.SHARE_SUBJECT_MULTIPLE), defaultSubject, getShareItems().size());
        }

        // This is set as a hint, not as text, so createShare falls back to it only when the user
        // types no subject.
        mSubjectContent.setHint(defaultSubject);
        mContentValue.setText(String.format(ResourceTool.getString(R.string.SHARE_CONTENT_COUNTS), getShareItems().size()));
    }

    @Override
    protected void updateShareItem() {
        mContentValue.setText(String.format(ResourceTool.getString(R.string.SHARE_CONTENT_COUNTS), getShareItems().size()));
        // The count label always follows the item list, but the hint is rebuilt only while the
        // subject field is empty, so a subject the user typed survives changes to the items.
        if (mSubjectContent.getText().toString().length() == 0) {
            String defaultSubject = "";
            if (getShareItems().size() > 0) {
                IMCollectionItem item = getShareItems().get(0);
                if (item.getType().equals("file")) {
                    if (item.getAsset() != null && item.getAsset().getMeta() != null) {
                        Meta meta = new Meta(item.getAsset().getMeta());
                        defaultSubject = meta.name;
                    }
                } else {
                    defaultSubject = item.getItemName();
                }
            }
            if (getShareItems().size() > 1) {
                defaultSubject = String.format(ResourceTool.getString(R.string.SHARE_SUBJECT_MULTIPLE), defaultSubject, getShareItems().size());
            }
            mSubjectContent.setHint(defaultSubject);
        }
    }


    @Override
    public IMShare createShare() {
        IMShare share = new IMShare();
        share.setChannel(getChannel());
        share.setRecipient(mRecipientContent.getText().toString());
        String shareTitle;
        if (mSubjectContent.getText().length() > 0) {
            shareTitle = mSubjectContent.getText().toString();
        } else {
            shareTitle = mSubjectContent.getHint().toString();
        }
        share.setSubject(shareTitle);


        // Fills the description template with the profile name and the team's company name, or
        // with an empty string when the company name is null.
        String shareContent = String.format(ResourceTool.getString(R.string.SHARE_WECHAT_DESCRIPTION), OrbitCache.personalInfo.profile.name, "");
        if (OrbitCache.teamInfo.company_name != null) {
             shareContent = String.format(ResourceTool.getString(R.string.SHARE_WECHAT_DESCRIPTION), OrbitCache.personalInfo.profile.name, OrbitCache.teamInfo.company_name);
        }

        share.setContent(shareContent);
        share.setItems(getShareItems());

        // A single item gives its own thumbnail, taken from Meta for "file" items. With several
        // items the loop keeps the first one, in list order, whose thumbnail is non-null and
        // non-empty. An empty list leaves the URL null.
        String bitmapUrl = null;
        if (getShareItems().size() == 1) {
            IMCollectionItem item= getShareItems().get(0);
            if (item.getType().equals("file")) {
                if (item.getAsset() != null && item.getAsset().getMeta() != null) {
                    Meta meta = new Meta(item.getAsset().getMeta());
                    bitmapUrl = meta.thumbnail;
                }
            } else {
                bitmapUrl = item.getThumbnail();
            }
        }
        else if (getShareItems().size() > 1)
        {
                for(int i=0;i<getShareItems().size();i++)
                {
                    IMCollectionItem item= getShareItems().get(i);
                    if (item.getType().equals("file")) {
                        if (item.getAsset() != null && item.getAsset().getMeta() != null) {
                            Meta meta = new Meta(item.getAsset().getMeta());
                            bitmapUrl = meta.thumbnail;
                        }
                    }
                    else {
                        bitmapUrl = item.getThumbnail();
                    }
                   if( bitmapUrl!=null&& !"".equals(bitmapUrl))
                    {
                        break;
                    }
                }
        }
         // Any null or empty result, including one from a single item, falls back to the team
         // logo.
         if(bitmapUrl==null ||"".equals(bitmapUrl))
         {
            bitmapUrl = OrbitCache.teamInfo.logo;
         }
        mShareThumbnailUrl = bitmapUrl;
        // Cleared on every call so the getter never returns the bitmap of an earlier share.
        mShareThumbnail = null;
        if (bitmapUrl != null) {
            // loadImageSync blocks the calling thread until the image is loaded at a 32 by 32
            // target size.
            Bitmap bitmap = ImageLoaderTool.getInstance().loadImageSync(bitmapUrl, new ImageSize(32, 32));
            if (bitmap != null) {
                // If the load returns null, mShareThumbnail stays null.
                mShareThumbnail = Bitmap.createBitmap(bitmap);
            }
        }

        return share;
    }

    @Override
    protected void bindListener() {
        // The cast needs the host activity to be a ContainerActivity; the edit fragment receives
        // the current share items as its extra.
        mEditShareItem.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                ((ContainerActivity) getActivity()).changeFragment(new ShareEditFragment().setExtra(getShareItems()));
            }
        });
    }


}
