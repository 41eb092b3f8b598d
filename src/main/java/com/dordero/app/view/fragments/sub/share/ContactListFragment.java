/*
 * Shows the phone contacts held by ContactBuildService as an alphabetical, letter-indexed list of
 * email rows. When the service reports ready, getData copies its contacts. wrapContact then
 * converts each name to pinyin, sorts the contacts by initial and flattens them into header rows
 * plus one row per email, while mCharacterList records which index letters exist. The LetterView
 * jumps to a letter's header through getScrollPosition. BuildContact messages report loading
 * progress and, at 100, reload the data into the adapter; when no service is registered, the
 * no-permission panel with a settings button is shown instead.
 */
package com.dordero.app.view.fragments.sub.share;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.app.model.Contact;
import com.dordero.app.model.ContactInfo;
import com.dordero.app.view.adapters.ContactListAdapter;
import com.dordero.app.view.fragments.RecycleViewFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.services.ContactBuildService;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.LetterView;
import com.dordero.orbitframework.widget.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactListFragment extends RecycleViewFragment {
    /**
     * Raw contacts copied from the service; wrapContact fills in their pinyin field.
     */
    protected ArrayList<ContactInfo> mContactInfo = new ArrayList<>();
    /**
     * Flat rows for the adapter: a header Contact (flag true) for each initial, followed by one
     * Contact per email of each contact under that initial.
     */
    protected ArrayList<Contact> mResultList = new ArrayList<>();
    /**
     * Initials that have a header in mResultList, in the order they were added; '#' stands for
     * every initial outside A to Z.
     */
    protected ArrayList<String> mCharacterList = new ArrayList<>();

    protected LetterView mLetterView;
    protected TextView mLoadingText;

    protected LinearLayout mNoPermissionLayout;
    protected Button mSettingButton;


    @Override
    protected void bindView() {
        super.bindView();

        // The null checks on these fields elsewhere allow a layout that lacks the view.
        mLoadingText = (TextView) mRoot.findViewById(R.id.loading_percent);
        mLetterView = (LetterView) mRoot.findViewById(R.id.letter_view);
        mNoPermissionLayout = (LinearLayout) mRoot.findViewById(R.id.no_permission);
        mSettingButton = (Button) mRoot.findViewById(R.id.setting);
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.contact_list_empty_view;
    }

    @Override
    protected void initView() {
        super.initView();
        // No ContactBuildService is registered, so the no-permission panel replaces the loading
        // text.
        if (OrbitFrameworkImpl.getFramework().getEngine().get(ContactBuildService.class) == null){
            if (mNoPermissionLayout != null){
                mNoPermissionLayout.setVisibility(View.VISIBLE);
            }

            if (mLoadingText != null){
                mLoadingText.setVisibility(View.GONE);
            }
        }else{
            if (mNoPermissionLayout != null){
                mNoPermissionLayout.setVisibility(View.GONE);
            }

            ContactBuildService service = (ContactBuildService) OrbitFrameworkImpl.getFramework().getEngine().get(ContactBuildService.class);
            // When the service is not ready yet, the loading text is left as it is, and onMessage
            // updates it as BuildContact progress arrives.
            if (service.isContactReady()){
                if (mLoadingText != null){
                    if (service.getContactList().size() > 0){
                        mLoadingText.setVisibility(View.GONE);
                    }else {
                        mLoadingText.setText(this.getString(R.string.SHARE_LOCAL_CONTACTS_EMPTY));
                    }
                }
            }
        }
    }

    /**
     * Scans for the first row whose name equals the letter. Headers come before their contacts, so
     * that row is the header. A letter with no header gives -1.
     */
    public int getScrollPosition(String character){
        if (this.mCharacterList.contains(character)){
            for (int i = 0; i < this.mResultList.size(); i++) {
                if (mResultList.get(i).getName().equals(character)){
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    protected void bindListener() {
        mLetterView.setCharacterListener(new LetterView.CharacterClickListener() {
            @Override
            public void clickCharacter(String character) {
                mLayoutManager.scrollToPositionWithOffset(getScrollPosition(character), 0);
            }

            @Override
            public void clickArrow() {
                // The arrow scrolls back to the very top of the list.
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        });

        if (this.mSettingButton != null){
            this.mSettingButton.setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View v) {
                    Log.w("debug", "mSettingButton");
                    // Opens the main system Settings screen rather than a page for this app.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    ContactListFragment.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Rebuilds mResultList and mCharacterList from mContactInfo. Example: names Bob, 张三 and
     * 7eleven get the pinyin Bob, zhangsan and 7eleven and sort as B, Z, 7. They produce these
     * rows: header B, Bob's emails, header Z, 张三's emails, header #, then 7eleven's emails.
     */
    private void wrapContact(){
        for (int i = 0; i < mContactInfo.size(); i++) {
            String pinyin = getPingYin(mContactInfo.get(i).name);
            mContactInfo.get(i).pinyin = pinyin;
        }

        // Collections.sort is stable, so contacts that share an initial keep the service's order.
        Collections.sort(mContactInfo, new ContactComparator());

        // Both lists are replaced, so each call rebuilds the rows from scratch rather than
        // appending to the previous ones.
        mResultList = new ArrayList<>();
        mCharacterList = new ArrayList<>();

        for (int i = 0; i < mContactInfo.size(); i++) {
            // 取首字母
            String name = mContactInfo.get(i).name;
            String pinyinName = mContactInfo.get(i).pinyin;
            String character = "" + pinyinName.charAt(0);

            // Locale.ENGLISH keeps the mapping independent of the device language, for example the
            // Turkish dotted i.
            character = character.toUpperCase(Locale.ENGLISH);

            if (!mCharacterList.contains(character)){
                // For a one-character string, hashCode equals the char code, so this tests for A
                // to Z. Every other initial shares the single '#' header.
                if (character.hashCode() >= "A".hashCode() && character.hashCode() <= "Z".hashCode()){
                    mCharacterList.add(character);
                    mResultList.add(new Contact(character, true));
                }else{
                    if (!mCharacterList.contains("#")){
                        mCharacterList.add("#");
                        mResultList.add(new Contact("#", true));
                    }
                }
            }

            ArrayList<String> emails = mContactInfo.get(i).emails;

            // A contact with no emails gets no row of its own, although its initial's header is
            // still added.
            for (int j = 0; j < emails.size(); j++) {
                mResultList.add(new Contact(name, false, emails.get(j)));
            }
        }
    }

    @Override
    public MultiItemTypeAdapter initAdapter() {
        return new ContactListAdapter(mContext);
    }

    @Override
    public List<Contact> getData() {
        // Returns a new list each call, so the adapter never holds mResultList itself.
        ArrayList<Contact> datas = new ArrayList<>();

        if (OrbitFrameworkImpl.getFramework().getEngine().get(ContactBuildService.class) != null) {
            ContactBuildService service = (ContactBuildService) OrbitFrameworkImpl.getFramework().getEngine().get(ContactBuildService.class);
            // When the service is not ready, the rows built on the previous call are returned;
            // before any build, that is an empty list.
            if (service.isContactReady()) {
                this.mContactInfo.clear();
                this.mContactInfo.addAll(service.getContactList());
                wrapContact();
            }
        }

        datas.addAll(mResultList);
        return datas;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contact_list_fragment;
    }

    /**
     * Converts each Chinese character in the range U+4E00 to U+9FA5 to lowercase, toneless pinyin,
     * taking the first reading of a character that has several. Every other character is kept
     * unchanged, and the input is trimmed first. For example, 张三 becomes zhangsan.
     */
    protected String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so the output stays within ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
                for (char curchar : input) {
                    if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                        output += temp[0];
                    } else
                        output += Character.toString(curchar);
                }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }

        return output;
    }

    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name){
            case "BuildContact":
                if (mNoPermissionLayout != null){
                    mNoPermissionLayout.setVisibility(View.GONE);
                }

                // extra carries the build progress as an Integer percentage.
                int progress = (int) message.getBody().extra;
                Log.w("progress", "当前读取进度为" + progress);
                // At 100 the contacts are ready, so the rows are reloaded and the adapter
                // refreshed. When no rows result, the empty-contacts text is shown instead.
                if (progress==100){
                    if (mLoadingText != null){
                        List<Contact> list = this.getData();
                        if (list.size() > 0){
                            mLoadingText.setVisibility(View.GONE);
                            getAdapter().refresh(list);
                        }else{
                            mLoadingText.setVisibility(View.VISIBLE);
                            mLoadingText.setText(this.getString(R.string.SHARE_LOCAL_CONTACTS_EMPTY));
                        }
                    }
                }else{
                    // Example: a progress of 42 shows the LOADING string followed by 42%.
                    mLoadingText.setText(this.mContext.getString(R.string.LOADING) + progress + "%");
                }

                break;
        }
    }

    /**
     * Orders contacts by the char code of the upper-cased first letter of their pinyin, placing
     * every initial outside A to Z after the letters. Example: 7 against B returns 1, so 7 sorts
     * later; B against Z returns 66 - 90, which is negative.
     */
    public class ContactComparator implements Comparator<ContactInfo> {
        @Override
        public int compare(ContactInfo o1, ContactInfo o2) {
            int c1 = ("" + o1.pinyin.charAt(0)).toUpperCase(Locale.ENGLISH).hashCode();
            int c2 = ("" + o2.pinyin.charAt(0)).toUpperCase(Locale.ENGLISH).hashCode();

            boolean c1Flag = c1 < "A".hashCode() || c1 > "Z".hashCode();
            boolean c2Flag = c2 < "A".hashCode() || c2 > "Z".hashCode();

            if (c1Flag && !c2Flag){
                return 1;
            }else if (c1Flag == c2Flag){
                // Both initials are letters, or both are not: the char codes are compared
                // directly, and the difference of two chars cannot overflow an int.
                return c1 - c2;
            }else{
                return -1;
            }
        }
    }
}
