/*
 * Shows the signed-in user's account screen and turns taps on it into navigation, settings changes
 * and profile updates. bindView looks up every view, then hands the fragment to GroupControl,
 * which calls back one of the three permission methods to hide or show whole sections. initView
 * fills the header from the cached team and personal info, loading the team logo off the UI
 * thread. onMessage repeats that filling when the framework reports profile or team changes, so
 * the screen follows the cache. The two toggles write into the cached PersonalInfo and push it to
 * the server through updateUserProfile, which saves it to config only when the server reports
 * success.
 */
package com.dordero.app.view.fragments.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.application.ContextDelegate;
import com.dordero.app.application.SceneManager;
import com.dordero.app.message.AllMarkedReadMessage;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.RequestOfficialActivity;
import com.dordero.app.view.fragments.AboutFragment;
import com.dordero.app.view.fragments.AccountPwdFragment;
import com.dordero.app.view.fragments.DevToolFragment;
import com.dordero.app.view.fragments.DiagnoseFragment;
import com.dordero.app.view.fragments.EmailConfirmFragment;
import com.dordero.app.view.fragments.EmailTemplateFragment;
import com.dordero.app.view.fragments.PersonalInfoFragment;
import com.dordero.app.view.fragments.SwitchLanguageFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.modules.permission.IPermissionControl;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.services.CategoryUpdateService;
import com.dordero.orbitframework.toolkit.AppInfoTool;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.ImageLoaderTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;
import com.dordero.orbitframework.view.MainNativeFragment;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;
import com.dordero.orbitframework.widget.SettingItem;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IPermissionControl so that GroupControl.applyPermission can call back whichever of
 * the three permission methods fits the current user.
 */
public class AccountFragment extends MainNativeFragment implements IPermissionControl {

    protected ImageView mLogo;

    /**
     * Header text views; the two verify labels and the confirm link are shown or hidden from the
     * cached verification flags rather than given text.
     */
    protected TextView mName;
    protected TextView mPhone;
    protected TextView mEmail;
    protected TextView mEmailConfirm;
    protected TextView mPhoneVerify;
    protected TextView mEmailVerify;

    /**
     * Rows of the settings list, each wired to one action in bindListener; mDevTool and
     * mDiagnoseTool are only made visible by the DevMode message.
     */
    protected SettingItem mLogin;
    protected SettingItem mPwd;
    protected SettingItem mProfile;
    protected SettingItem mEmailTemplate;
    protected SettingItem mCcSelf;
    protected SettingItem mNotification;
    protected SettingItem mSetRead;
    protected SettingItem mHelp;
    protected SettingItem mAbout;
    protected SettingItem mDevTool;
    protected SettingItem mDiagnoseTool;
    protected SettingItem mSwitchLanguage;
    protected RelativeLayout mLogout;
    protected RelativeLayout mHeaderBackground;
    /**
     * The upgrade menu item; it stays null until onCreateOptionsMenu runs, which is why onMessage
     * checks it before use.
     */
    protected MenuItem mMenu;
    protected long mStartTime;

    protected View mLogoLayout;
    protected int  mClickCount = 0;

    @Override
    protected String getTitleName() {
        return ResourceTool.getString(R.string.ACCOUNT);
    }

    /**
     * Reacts to framework messages by header name. Every view is null-checked because a message
     * can arrive before bindView has assigned the fields.
     */
    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "ProfileUpdate":
                // Reads the shared cache, not the message body, so the screen always shows
                // whatever OrbitCache holds at that moment.
                PersonalInfo personalInfo = OrbitCache.personalInfo;
                if (personalInfo != null) {
                    if (mPwd != null) {
                        // The password row reads reset when the account already has a password and
                        // set when it has none.
                        mPwd.setText(personalInfo.loginMessages.password ?
                                ResourceTool.getString(R.string.RESET_PASSWORD) :
                                ResourceTool.getString(R.string.SET_PASSWORD));
                    }

                    if (mCcSelf != null) {
                        mCcSelf.setChecked(personalInfo.settings.ccMyself);
                    }

                    if (mNotification != null) {
                        mNotification.setChecked(personalInfo.settings.enableNotification);
                    }

                    if (mName != null) {
                        mName.setText(personalInfo.profile.name);
                    }

                    if (mPhone != null) {
                        mPhone.setText(personalInfo.mobile);
                    }

                    if (mEmail != null) {
                        mEmail.setText(Utils.editEmail(personalInfo.email));
                    }

                    // The confirm link and the verified label are shown in opposite cases: an
                    // unverified email shows only the link, a verified one only the label.
                    if (mEmailConfirm != null) {
                        mEmailConfirm.setVisibility(personalInfo.emailVerified ? View.GONE : View.VISIBLE);
                    }

                    if (mEmailVerify != null) {
                        mEmailVerify.setVisibility(personalInfo.emailVerified ? View.VISIBLE : View.GONE);
                    }

                    // INVISIBLE rather than GONE keeps the label's space, so the phone row keeps
                    // its layout whether or not the number is verified.
                    if (mPhoneVerify != null) {
                        mPhoneVerify.setVisibility(personalInfo.mobileVerified ? View.VISIBLE : View.INVISIBLE);
                    }
                }
                break;
            case "TeamInfoUpdate":
                TeamInfo teamInfo = OrbitCache.teamInfo;
                if (teamInfo != null) {
                    // Only the plan string "trial" shows the upgrade item; any other plan,
                    // including null, hides it. This matches the check in onCreateOptionsMenu.
                    if ("trial".equals(teamInfo.plan)) {
                        if (mMenu != null) {
                            mMenu.setVisible(true);
                        }
                    } else {
                        if (mMenu != null) {
                            mMenu.setVisible(false);
                        }
                    }
                }
                break;
            // Shows a hint and reveals the developer and diagnose rows; nothing here hides them
            // again.
            case "DevMode":
                HintTool.hint(getActivity(), "开发者模式");
                if (mDevTool != null) {
                    mDevTool.setVisibility(View.VISIBLE);
                }
                if (mDiagnoseTool != null) {
                    mDiagnoseTool.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view from mRoot; later methods dereference these fields without null checks,
     * so a missing id in the layout would surface there.
     */
    @Override
    protected void bindView() {
        super.bindView();

        mLogo = (ImageView) mRoot.findViewById(R.id.account_logo);
        mName = (TextView) mRoot.findViewById(R.id.account_name);
        mPhone = (TextView) mRoot.findViewById(R.id.account_phone);
        mEmail = (TextView) mRoot.findViewById(R.id.account_email);
        mEmailConfirm = (TextView) mRoot.findViewById(R.id.confirm_email);
        mPhoneVerify = (TextView) mRoot.findViewById(R.id.account_phone_verify);
        mEmailVerify = (TextView) mRoot.findViewById(R.id.account_email_verify);
        mLogin = (SettingItem) mRoot.findViewById(R.id.account_login);
        mPwd = (SettingItem) mRoot.findViewById(R.id.account_pwd);
        mProfile = (SettingItem) mRoot.findViewById(R.id.account_profile);
        mEmailTemplate = (SettingItem) mRoot.findViewById(R.id.account_email_template);
        mCcSelf = (SettingItem) mRoot.findViewById(R.id.account_self);
        mNotification = (SettingItem) mRoot.findViewById(R.id.account_notification);
        mSetRead = (SettingItem) mRoot.findViewById(R.id.account_read);
        mSwitchLanguage = (SettingItem) mRoot.findViewById(R.id.account_language);
        mHelp = (SettingItem) mRoot.findViewById(R.id.account_help);
        mAbout = (SettingItem) mRoot.findViewById(R.id.account_about);
        mDevTool = (SettingItem) mRoot.findViewById(R.id.dev_tool);
        mLogoLayout = mRoot.findViewById(R.id.logo_layout);
        mDiagnoseTool = (SettingItem) mRoot.findViewById(R.id.diagnose_tool);
        mLogout = (RelativeLayout) mRoot.findViewById(R.id.account_logout);
        mHeaderBackground = (RelativeLayout) mRoot.findViewById(R.id.header_background);

        // Runs after every lookup because the permission callbacks it triggers use mName,
        // mNotification and mRoot children.
        GroupControl.getInstance().applyPermission(this);
    }

    /**
     * Paying and free users both get the login row hidden; the two callbacks behave the same.
     */
    @Override
    public void onPayingPermission() {
        mRoot.findViewById(R.id.login_layout).setVisibility(View.GONE);
    }

    @Override
    public void onFreePermission() {
        mRoot.findViewById(R.id.login_layout).setVisibility(View.GONE);
    }

    /**
     * Anonymous users see a placeholder name, lose the phone, email, profile, sharing and
     * notification rows, and get the login row instead.
     */
    @Override
    public void onAnonymousPermission() {

        mName.setText(ResourceTool.getString(R.string.ANONYMOUS_USER));
        mRoot.findViewById(R.id.phone_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.email_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.profile_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.email_share_layout).setVisibility(View.GONE);
        mNotification.setVisibility(View.GONE);
        // INVISIBLE keeps the logout row's space in the layout while hiding it.
        mRoot.findViewById(R.id.logout_layout).setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the header once from the cache; later changes reach the screen through onMessage
     * instead.
     */
    @Override
    protected void initView() {
        super.initView();

        if (mHeaderBackground != null) {
            mHeaderBackground.setBackgroundColor(AppInfoTool.getViColor());
        }

        // Held as a final local so the background task uses the team object read here, even if the
        // cache is replaced meanwhile.
        final TeamInfo teamInfo = OrbitCache.teamInfo;
        if (teamInfo != null) {
            // Target logo size in pixels, read on the UI thread before the task starts because the
            // task only needs the number.
            final int size = getResources().getDimensionPixelOffset(R.dimen.logo_bitmap_size);
            AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Fetches the logo bitmap on the shared default executor, keeping the image
                    // load off the UI thread.
                    return ImageLoaderTool.getInstance().getAccountLogo(teamInfo.logo);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // A null bitmap leaves the logo view as it is; otherwise the image is scaled
                    // to the size read above before it is shown.
                    if (bitmap != null) {
                        mLogo.setImageBitmap(Utils.getBitmapBySize(bitmap, size));
                    }
                }
            };
            task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
        }

        // Same filling as the ProfileUpdate case, but without per-view null checks, since bindView
        // has set the fields by now.
        PersonalInfo personalInfo = OrbitCache.personalInfo;
        if (personalInfo != null) {
            mPwd.setText(personalInfo.loginMessages.password ?
                    ResourceTool.getString(R.string.RESET_PASSWORD) :
                    ResourceTool.getString(R.string.SET_PASSWORD));

            mCcSelf.setChecked(personalInfo.settings.ccMyself);
            mNotification.setChecked(personalInfo.settings.enableNotification);
            mName.setText(personalInfo.profile.name);
            mPhone.setText(personalInfo.mobile);
            mEmail.setText(Utils.editEmail(personalInfo.email));
            mEmailConfirm.setVisibility(personalInfo.emailVerified ? View.GONE : View.VISIBLE);
            mEmailVerify.setVisibility(personalInfo.emailVerified ? View.VISIBLE : View.GONE);
            mPhoneVerify.setVisibility(personalInfo.mobileVerified ? View.VISIBLE : View.INVISIBLE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment;
    }

    @Override
    protected boolean viewPageSupport() {
        return false;
    }


    /**
     * Each row opens its screen through the main activity under the "Account" tag, or changes a
     * setting; a few also record a stats event first.
     */
    @Override
    protected void bindListener() {
        mLogin.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                SceneManager.getInstance().login();
            }
        });

        mEmailConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextDelegate.getInstance().getMainActivity().startFragment("Account", new EmailConfirmFragment());
            }
        });

        mPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextDelegate.getInstance().getMainActivity().startFragment("Account", new AccountPwdFragment());
            }
        });

        mProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsParamGen.getInstance().localizeStatsParam("account", "view_profile", "", "");
                ContextDelegate.getInstance().getMainActivity().startFragment("Account", new PersonalInfoFragment());
            }
        });

        mEmailTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextDelegate.getInstance().getMainActivity().startFragment("Account", new EmailTemplateFragment());
            }
        });


        // Mark-all-read does nothing when the engine has no CategoryUpdateService registered, so
        // no hint or event appears then.
        mSetRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryUpdateService categoryUpdateService =
                        (CategoryUpdateService)OrbitFrameworkImpl.getFramework().getEngine().
                                get(CategoryUpdateService.class);
                if (categoryUpdateService != null) {
                    StatsParamGen.getInstance().
                            localizeStatsParam("misc", "mark_all_as_read", "", "");
                    CategoryUpdateService service = (CategoryUpdateService)OrbitFrameworkImpl.getFramework()
                            .getEngine().get(CategoryUpdateService.class);
                    service.readAll();
                    // After the service call, an AllMarkedReadMessage is posted on the default
                    // EventBus so other subscribed screens can refresh their unread state.
                    EventBus.getDefault().post(new AllMarkedReadMessage());
                    HintTool.hint(getActivity(), ResourceTool.getString(R.string.MARKED_READ));
                }
            }
        });
        /**
         * 切換語言
         */
        mSwitchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextDelegate.getInstance().getMainActivity().startFragment("Account",
                        new SwitchLanguageFragment());
            }
        });

        // Records a stats event, then opens the help page with an ACTION_VIEW intent, leaving the
        // system to pick the app that shows it.
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsParamGen.getInstance().localizeStatsParam("misc", "view_help", "", "");

                String url = "http://help.example/hc/"; // Hard code.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsParamGen.getInstance().localizeStatsParam("misc", "view_about", "", "");
                ContextDelegate.getInstance().getMainActivity().startFragment("Account", new AboutFragment());
            }
        });

        mDevTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextDelegate.getInstance().getMainActivity().startFragment("Account", new DevToolFragment());
            }
        });

        mDiagnoseTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextDelegate.getInstance().getMainActivity().startFragment(
                        "Account", new DiagnoseFragment());
            }
        });

        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SceneManager.getInstance().logout(getActivity(), true, true);
            }
        });

        // Writes the new value straight into the cached PersonalInfo object, then sends that same
        // object to the server.
        mCcSelf.setOnSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                PersonalInfo personalInfo = OrbitCache.personalInfo;
                // The cache is changed before the request; if the request fails, the in-memory
                // value keeps the new setting while config keeps the old JSON.
                personalInfo.settings.ccMyself = on;
                updateUserProfile(personalInfo);
            }
        });

        // Logs the new notification state as a one-key stats value, then follows the same
        // write-then-upload path as the cc toggle.
        mNotification.setOnSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                StatsParamGen.getInstance().localizeStatsParam("misc", "update_push_notification",
                        "", StatsParamGen.StatsValueFactory.createOneKeyValue("enable", Boolean.valueOf(on)));
                PersonalInfo personalInfo = OrbitCache.personalInfo;
                personalInfo.settings.enableNotification = on;
                updateUserProfile(personalInfo);
            }
        });
    }

    /**
     * Builds the menu afresh: clear first so repeated calls do not stack duplicate items, then
     * inflate and keep a reference for later visibility changes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.account_fragment_menu, menu);
        mMenu = menu.findItem(R.id.account_menu);
        mMenu.setTitle(ResourceTool.getString(R.string.TRIAL_UPGRADE));
        // Hidden by default; only a cached team on the "trial" plan turns it on, so no cached team
        // means no upgrade item.
        mMenu.setVisible(false);
        TeamInfo teamInfo = OrbitCache.teamInfo;
        if (teamInfo != null) {
            if ("trial".equals(teamInfo.plan)) {
                mMenu.setVisible(true);
            }
        }
    }

    /**
     * The upgrade item opens RequestOfficialActivity; the result still comes from super, so this
     * method never consumes the event by itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.w("onOptionsItemSelected", "AccountFragment");
        if (item.getItemId() == R.id.account_menu) {
            Intent intent = new Intent(mContext, RequestOfficialActivity.class);
            mContext.startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns -1 to go with viewPageSupport returning false; this fragment reports no view page.
     */
    @Override
    protected int getViewPageId() {
        return -1;
    }

    /**
     * Sends info to the server on the default executor and, only when the response reports
     * success, makes info the cached PersonalInfo and stores its JSON under "MemberInfo".
     */
    public void updateUserProfile(final PersonalInfo info) {

        AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>() {
            @Override
            protected OkHttpResponse doInBackground(Void... params) {
                OkHttpResponse response = null;
                try {
                    // An IOException is printed and sent to Sentry and the response stays null, so
                    // onPostExecute then does nothing.
                    response = OKHttpApi.getInstance().updateProfile(info.toJson());
                } catch (IOException e) {
                    e.printStackTrace();
                    SentryTool.uploadErrorMessage(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(OkHttpResponse response) {
                // The log line prints success, code and body for every non-null response, whether
                // or not the update succeeded.
                if (response != null) {
                    Log.w("debug_login", "cc  success : " + response.success + "  code : " +
                            response.code + "  body : " + response.body);
                    // A response with success false changes neither the cache assignment nor the
                    // stored config.
                    if (response.success) {
                        OrbitCache.personalInfo = info;
                        // Persists the same JSON that was sent, so config matches what the server
                        // accepted.
                        OrbitConfig.setString("MemberInfo", info.toJson().toString());
                    }
                }

            }
        };
        task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
    }
}
