package com.dordero.orbitframework.widget.emailinput;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.dordero.orbitframework.toolkit.BaseTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The recipients field of an e-mail share: addresses separated by commas, completed from the
 * suggestions given to insertDatas.
 */
public class EmailInput extends AppCompatMultiAutoCompleteTextView {

    /**
     * The address behind a name appended with a key; a name without one is the address itself.
     */
    protected HashMap<String, String> mKeys = new HashMap<>();

    public EmailInput(Context context) {
        this(context, null);
    }

    public EmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
        setThreshold(1);
    }

    /**
     * The suggestions; duplicates are shown once.
     */
    public void insertDatas(Object[] datas) {
        List<String> suggestions = new ArrayList<>();
        for (Object data : new LinkedHashSet<>(Arrays.asList(datas))) {
            suggestions.add(String.valueOf(data));
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, suggestions));
    }

    public void deleteDatas() {
        setAdapter((ArrayAdapter<String>) null);
    }

    public void onDestroy() {
        dismissDropDown();
    }

    /**
     * Appends one recipient per name; keys[i], when not empty, is the address that name stands for.
     */
    public void appendContent2(String[] names, String[] keys) {
        String text = getText().toString().trim();
        for (int i = 0; i < names.length; i++) {
            if (text.length() > 0 && !text.endsWith(",")) {
                text += ",";
            }
            text += (text.length() > 0 ? " " : "") + names[i] + ",";
            if (keys[i] != null && keys[i].length() > 0) {
                mKeys.put(names[i], keys[i]);
            }
        }
        setText(text + " ");
        setSelection(length());
    }

    private List<String> getRecipients() {
        List<String> recipients = new ArrayList<>();
        for (String token : getText().toString().split("[,;]")) {
            token = token.trim();
            if (token.length() > 0) {
                recipients.add(mKeys.containsKey(token) ? mKeys.get(token) : token);
            }
        }
        return recipients;
    }

    /**
     * True when the field holds at least one recipient and every one is a valid address.
     */
    public boolean checkInvalid() {
        List<String> recipients = getRecipients();
        for (String recipient : recipients) {
            if (!BaseTool.checkEmail(recipient)) {
                return false;
            }
        }
        return recipients.size() > 0;
    }

    /**
     * All recipients, separated by commas.
     */
    public String getRecipient() {
        StringBuilder recipient = new StringBuilder();
        for (String one : getRecipients()) {
            if (recipient.length() > 0) {
                recipient.append(",");
            }
            recipient.append(one);
        }
        return recipient.toString();
    }
}
