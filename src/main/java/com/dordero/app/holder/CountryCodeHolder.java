/*
 * Holds the two text views of one country row: the code label and the name label.
 */
package com.dordero.app.holder;

import android.widget.TextView;

public class CountryCodeHolder {
    public TextView country_code;
    public TextView country_name;
}
