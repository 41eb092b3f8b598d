package com.dordero.app.view.activities;

/**
 * 默认登陆页
 */

public class AnonymousLoginActivity extends LoginActivity {


}
