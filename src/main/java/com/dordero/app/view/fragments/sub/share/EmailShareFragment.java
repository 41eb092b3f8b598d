/*
 * Lets the user compose an email share of the selected items. initView derives a default subject
 * from the first item and shows it as the subject hint. It also fills the body with the user's
 * email template and loads recipient suggestions from the contact and history services into the
 * EmailInput. createShare reads the recipients, subject and body, falling back to the hints for
 * empty fields, and packs them with the items into an IMShare on the email channel. SelectEmail
 * messages append a recipient, and updateShareItem refreshes the count and default subject when
 * the items change.
 */
package com.dordero.app.view.fragments.sub.share;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.app.model.ContactInfo;
import com.dordero.app.view.activities.ContainerActivity;
import com.dordero.app.view.activities.RecipientSelectActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMShare;
import com.dordero.orbitframework.model.Meta;
import com.dordero.orbitframework.services.ContactBuildService;
import com.dordero.orbitframework.services.HistoryBuildService;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.IconTextView;
import com.dordero.orbitframework.widget.emailinput.EmailInput;

import java.util.ArrayList;

public class EmailShareFragment extends ShareCommonFragment{
    /**
     * Recipient field; createShare also uses it for validation and to obtain the recipients.
     */
    protected EmailInput mEmailInput;
    protected EditText mSubjectContent;
    protected EditText mEmailContent;

    /**
     * Row that opens ShareEditFragment to change which items are shared.
     */
    protected RelativeLayout mEditShareItem;
    protected TextView mContentValue;
    protected IconTextView mSelectButton;

    @Override
    protected void bindView() {
        this.mEmailInput = (EmailInput) this.mRoot.findViewById(R.id.email_input);
        this.mSubjectContent = (EditText) this.mRoot.findViewById(R.id.subject_content);
        this.mEmailContent = (EditText) this.mRoot.findViewById(R.id.email_content);
        this.mContentValue = (TextView) this.mRoot.findViewById(R.id.content_value);
        this.mEditShareItem = (RelativeLayout) this.mRoot.findViewById(R.id.content_edit);
        this.mSelectButton = (IconTextView) this.mRoot.findViewById(R.id.select);
    }

    @Override
    protected void initView() {
        String defaultSubject = "";

        // For the default subject, a file item uses the name from its asset metadata, and the
        // subject stays empty if that metadata is absent. Any other item uses its own item name.
        if (getShareItems().size() > 0){
            IMCollectionItem item = (IMCollectionItem) getShareItems().get(0);
            if (item.getType().equals("file")){
                if (item.getAsset() != null && item.getAsset().getMeta() != null){
                    Meta meta = new Meta(item.getAsset().getMeta());
                    defaultSubject = meta.name;
                }
            }else{
                defaultSubject = item.getItemName();
            }
        }

        // With more than one item, the subject becomes the SHARE_SUBJECT_MULTIPLE text built from
        // the first item's name and the item count.
        if (getShareItems().size() > 1){
            defaultSubject = String.format(ResourceTool.getString(R.string.SHARE_SUBJECT_MULTIPLE), defaultSubject, getShareItems().size());
        }

        // Set as a hint rather than text, so createShare uses it only when the user types no
        // subject.
        this.mSubjectContent.setHint(defaultSubject);
        this.mContentValue.setText(String.format(ResourceTool.getString(R.string.SHARE_CONTENT_COUNTS), getShareItems().size()));

        // 邮箱尾巴
        if (this.mEmailContent.getEditableText().toString().length() == 0){
            // The template is applied only while the body is empty, so text already in the body is
            // never replaced.
            if (OrbitCache.personalInfo != null && OrbitCache.personalInfo.settings != null && OrbitCache.personalInfo.settings.emailTemplate != null && OrbitCache.personalInfo.settings.emailTemplate.length() > 0){
                this.mEmailContent.setText(OrbitCache.personalInfo.settings.emailTemplate);
            }
        }

        initSearchData();
    }

    /*
    * 获得最近联系人的数据信息
    * */
    protected void initSearchData(){
        // Collects each contact's first email and every history entry that passes
        // BaseTool.checkEmail. An address found in both sources is added twice, because nothing
        // here removes duplicates.
        ArrayList<String> addresses = new ArrayList<String>();

        if (OrbitFrameworkImpl.getFramework().getEngine().get(ContactBuildService.class) != null){
            ContactBuildService service = (ContactBuildService) OrbitFrameworkImpl.getFramework().getEngine().get(ContactBuildService.class);

            if (service.isContactReady()){
                ArrayList<ContactInfo> info = service.getContactList();
                if (info != null){
                    for (int i = 0; i < info.size(); i++) {
                        if (BaseTool.checkEmail(info.get(i).emails.get(0))){
                            addresses.add(info.get(i).emails.get(0));
                        }
                    }
                }
            }
        }

        if (OrbitFrameworkImpl.getFramework().getEngine().get(HistoryBuildService.class) != null){
            HistoryBuildService service = (HistoryBuildService) OrbitFrameworkImpl.getFramework().getEngine().get(HistoryBuildService.class);
            if (service.getHistoryList() != null){
                for (int i = 0; i < service.getHistoryList().size(); i++) {
                    if (BaseTool.checkEmail(service.getHistoryList().get(i))){
                        addresses.add(service.getHistoryList().get(i));
                    }
                }
            }
        }

        if (this.mEmailInput != null){
            this.mEmailInput.insertDatas(addresses.toArray());
        }
    }

    @Override
    protected void updateShareItem() {
        this.mContentValue.setText(String.format(ResourceTool.getString(R.string.SHARE_CONTENT_COUNTS), getShareItems().size()));

        // The default subject is recomputed only while the user has typed no subject, using the
        // same rules as initView.
        if (this.mSubjectContent.getText().toString().length() == 0){
            String defaultSubject = "";

            if (getShareItems().size() > 0){
                IMCollectionItem item = (IMCollectionItem) getShareItems().get(0);
                if (item.getType().equals("file")){
                    if (item.getAsset() != null && item.getAsset().getMeta() != null){
                        Meta meta = new Meta(item.getAsset().getMeta());
                        defaultSubject = meta.name;
                    }
                }else{
                    defaultSubject = item.getItemName();
                }
            }

            if (getShareItems().size() > 1){
                defaultSubject = String.format(ResourceTool.getString(R.string.SHARE_SUBJECT_MULTIPLE), defaultSubject, getShareItems().size());
            }

            this.mSubjectContent.setHint(defaultSubject);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.email_share_fragment;
    }

    @Override
    protected void bindListener() {
        // Opens ShareEditFragment with the current items inside the hosting ContainerActivity.
        this.mEditShareItem.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                ((ContainerActivity)getActivity()).changeFragment(new ShareEditFragment().setExtra(getShareItems()));
            }
        });

        this.mSelectButton.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                Intent intent = new Intent(mContext, RecipientSelectActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing RecipientSelectActivity to the front
                // and closes the activities above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected IMShare createShare() {
        // When checkInvalid returns false, no share is built and null is returned.
        if (!this.mEmailInput.checkInvalid()){
            return null;
        }
        IMShare share = new IMShare();
        share.setRecipient(this.mEmailInput.getRecipient());

        // 抄送给自己，是否抄送给自己的标志依赖于用户设定
        if (OrbitCache.personalInfo != null){
            if (OrbitCache.personalInfo.settings != null){
                share.setCcMySelf(OrbitCache.personalInfo.settings.ccMyself);
            }
        }else{
            share.setCcMySelf(true);
        }

        share.setChannel(getChannel());
        String subjectString = "";
        if (this.mSubjectContent.getText().toString().length() > 0){
            subjectString = this.mSubjectContent.getText().toString();
        }else{
            subjectString = this.mSubjectContent.getHint().toString();
        }
        share.setSubject(subjectString);

        // An empty body falls back to the hint of the body field.
        if (this.mEmailContent.getText().toString().length() > 0){
            share.setContent(this.mEmailContent.getText().toString());
        }else{
            share.setContent(this.mEmailContent.getHint().toString());
        }

        share.setItems(getShareItems());
        return share;
    }

    @Override
    protected String getChannel() {
        // createShare stores this channel on the share.
        return "email";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because bindView may not have found the input. The input's onDestroy runs before
        // deleteDatas.
        if (this.mEmailInput != null){
            this.mEmailInput.onDestroy();
            this.mEmailInput.deleteDatas();
        }
    }

    /*
    * 往收件人字段添加一个收件人
    * */
    protected void addRecipient(String email){
        // appendContent2 takes parallel arrays of display names and keys; here the address serves
        // as the name, with an empty key.
        String[] names = {email};
        String[] keys = {""};
        mEmailInput.appendContent2(names, keys);
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name){
            case "SelectEmail":
                String email = (String) message.getBody().extra;
                // Only a non-null address that passes BaseTool.checkEmail is appended.
                if (email != null && BaseTool.checkEmail(email)){
                    addRecipient(email);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("debug", "EmailShareFragment onResume");
    }
}
