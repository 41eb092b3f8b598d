/*
 * Shared base for login screens. It clears the cached session before a login call, then turns the
 * server's login reply into cached and stored session state and picks the next screen. A reply
 * with a member and at least one tenant completes sign-in. Any other reply is treated as an
 * unfinished sign-up and opens the profile completion screen with mCountryCodeStr and mMobileStr,
 * which are never assigned here.
 */
package com.dordero.app.view.fragments;

import android.content.Intent;
import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.app.application.SceneManager;
import com.dordero.app.message.ActivityFinishMessage;
import com.dordero.app.view.activities.InActiveActivity;
import com.dordero.app.view.activities.InfoCompleteActivity;
import com.dordero.app.view.activities.OrbitGuideActivity;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.core.delegate.ILogin;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.model.PersonalInfo;
import com.dordero.orbitframework.model.TeamInfo;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.view.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginFragment extends BaseFragment implements ILogin{

    protected String mCountryCodeStr;

    protected String mMobileStr;

    /**
     * 登录前的数据准备
     */
    public void beforeLogin(){

        // The token is always dropped, but team info survives when the application reports
        // customization.
        OrbitCache.token = null;

        if(!ContextDelegate.getInstance().getOrbitApplication().isCustomization()){
            OrbitCache.teamInfo = null;
        }
    }



    public void onLoginSuccess(OkHttpResponse response){

        // Cached and stored member data are cleared first, so a JSONException later in this method
        // leaves no earlier member behind.
        OrbitCache.personalInfo = null;

        OrbitConfig.delete("MemberInfo");

        OrbitConfig.setBoolen("anonymous_flag", false);

        String json = response.body;

        JSONObject jsonObject;

        try {
            // A body that is not a JSON object throws JSONException and ends in the catch below
            // without opening any screen.
            jsonObject = new JSONObject(json);

            if(jsonObject.has("member")){

                PersonalInfo me = new PersonalInfo(jsonObject.getJSONObject("member"));
                OrbitCache.personalInfo = me;

                String token = "";

                if (jsonObject.has("token")) {
                    token = jsonObject.getString("token");

                    // The scheme prefix is added when missing: "abc" becomes "Bearer abc", while a
                    // token already starting with "Bearer" is kept as is.
                    if(!token.startsWith("Bearer"))
                    {
                        token = "Bearer "+token;
                    }

                    OrbitCache.token = token;
                }


                if(jsonObject.has("tenants") && jsonObject.getJSONArray("tenants").length() > 0)
                {

                    // Only the first tenant is used. An empty array is handled like a missing
                    // one.
                    String teamJson = jsonObject.getJSONArray("tenants").get(0).toString();


                    TeamInfo info = new TeamInfo(teamJson);


                    OrbitCache.teamInfo = info;
                    // The Token entry stores whatever OrbitCache.token holds, and this method
                    // leaves that value untouched when the body has no token.
                    OrbitConfig.setString("currentDomain", OrbitCache.teamInfo.domain);
                    OrbitConfig.setString("currentTenant", OrbitCache.teamInfo.uuid);
                    OrbitConfig.setString("currentUser", OrbitCache.personalInfo.uuid);
                    OrbitConfig.setString("MemberInfo", jsonObject.getString("member"));
                    OrbitConfig.setString("Token", OrbitCache.token);
                    OrbitConfig.setString("TenantInfo", teamJson);

                    Log.w("teamInfo","teamInfo = " +teamJson.toString());

                    StatsParamGen.getInstance().localizeStatsParam("signin",
                            "signin_by_mobile", "",
                            StatsParamGen.StatsValueFactory.createStatusValue(true, ""),
                            true);

                    EventBus.getDefault().post(new ActivityFinishMessage(OrbitGuideActivity.class));



                    // A tenant whose status is exactly "inactive" leads to InActiveActivity
                    // without setting start_flag or login. Any other status, including a missing
                    // one, marks the user as logged in and lets the scene manager choose the
                    // screen.
                    if("inactive".equals(info.status))
                    {
                        Intent intent  = new Intent(getActivity(),
                                InActiveActivity.class);
                        startActivity(intent);
                    }
                    else
                    {

                        OrbitConfig.setBoolen("start_flag", true);
                        OrbitConfig.setBoolen("login", true);
                        SceneManager.getInstance().autoChangeScene(getActivity());

                    }

                }
                else
                {

                    // A member without tenants gets the same token handling and sign-up path as a
                    // reply with no member. personalInfo stays cached, but MemberInfo is not
                    // stored.
                    if (jsonObject.has("token")) {
                        token = jsonObject.getString("token");

                        if(!token.startsWith("Bearer"))
                        {
                            token = "Bearer "+token;
                        }

                        OrbitCache.token = token;
                    }

                    StatsParamGen.getInstance().localizeStatsParam("signup",
                            "verify_mobile", "","", true);


                    Intent intent = new Intent(getActivity(),
                            InfoCompleteActivity.class);

                    intent.putExtra("countryCode", mCountryCodeStr);
                    intent.putExtra("mobile", mMobileStr);

                    startActivity(intent);
                }
            }
            else
            {

                // With no member in the reply, only the token is kept before the profile
                // completion screen opens.
                String token = "";

                if (jsonObject.has("token")) {
                    token = jsonObject.getString("token");

                    if(!token.startsWith("Bearer"))
                    {
                        token = "Bearer "+token;
                    }

                    OrbitCache.token = token;
                }

                StatsParamGen.getInstance().localizeStatsParam("signup",
                        "verify_mobile", "","", true);


                Intent intent = new Intent(getActivity(),
                        InfoCompleteActivity.class);

                intent.putExtra("countryCode", mCountryCodeStr);
                intent.putExtra("mobile", mMobileStr);

                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors are logged and reported, but no hint is shown to the user.
            SentryTool.uploadErrorMessage(e);
        }

    }

    public void onLoginFailed(OkHttpResponse response){

        // The response must not be null, and a failure without wrapErrorMessage shows nothing.
        if (response.wrapErrorMessage != null) {
            HintTool.hint(getActivity(), response.wrapErrorMessage);
        }
    }
}
