/*
 * Serializable contact holding a name, a character flag and an optional email; the two-argument
 * constructor leaves the email null.
 */
package com.dordero.app.model;

import java.io.Serializable;

public class Contact implements Serializable {
    private String mName;
    private boolean mIsCharacter;
    private String mEmail;

    public Contact(String mName, boolean mIsCharacter) {
        this.mName = mName;
        this.mIsCharacter = mIsCharacter;
    }

    public Contact(String mName, boolean mIsCharacter, String email) {
        // Chains to the two-argument constructor first, then adds the email.
        this(mName, mIsCharacter);
        this.mEmail = email;
    }

    public String getName(){
        return this.mName;
    }

    public boolean isCharacter(){
        return this.mIsCharacter;
    }

    public String getEmail() { return mEmail; }

}
