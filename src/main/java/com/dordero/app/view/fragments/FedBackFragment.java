/*
 * Lets the user type feedback and send it, and only works while hosted by a
 * RequestOfficialActivity, whose methods it calls to switch screens. initView opens the keyboard
 * on the text box after a short delay. Sending checks for non-blank text and a network, shows a
 * progress dialog, and posts the trimmed text from a background task. After a further pause it
 * dismisses the dialog and either hands over to the success screen or shows a retry hint.
 */
package com.dordero.app.view.fragments;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;
import com.dordero.app.utility.Utils;
import com.dordero.app.view.activities.RequestOfficialActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.api.OKHttpApi;
import com.dordero.orbitframework.model.OkHttpResponse;
import com.dordero.orbitframework.toolkit.HintTool;
import com.dordero.orbitframework.toolkit.NetworkTool;
import com.dordero.orbitframework.toolkit.ResourceTool;
import com.dordero.orbitframework.toolkit.SentryTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import java.io.IOException;

public class FedBackFragment extends RequestBaseFragment
{
    protected TextView mBack;
    protected EditText mContent;
    protected TextView mSend;
    /**
     * A new dialog is created on each send, and the delayed result handler dismisses whichever
     * dialog this field holds when it runs.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * This layout is hidden before screens are switched, both on success and on back.
     */
    protected LinearLayout mLayout;

    @Override
    protected void bindView()
    {
        mLayout = (LinearLayout) mRoot.findViewById(R.id.main_layout);
        mBack = (TextView) mRoot.findViewById(R.id.back);
        mContent = (EditText) mRoot.findViewById(R.id.content);
        mSend = (TextView) mRoot.findViewById(R.id.send);
    }

    @Override
    protected void initView()
    {
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                Utils.requestFocusAndShowKeyboard(mContent);
            }

        }, 200);
    }

    @Override
    protected void bindListener()
    {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden first because back() itself does not touch it.
                Utils.hideKeyboard(mContent);
                back();
            }
        });

        mSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Blank or whitespace-only text, such as "   ", sends nothing; the box is focused
                // again and the keyboard reopened instead.
                if(mContent.getText().toString().trim().length()<=0)
                {
                    Utils.requestFocusAndShowKeyboard(mContent);
                }
                else
                {
                    // When offline, a hint is shown and no dialog or task is started.
                    if (!NetworkTool.isNetworkAvailable(mContext))
                    {
                        HintTool.hint(getActivity(), getString(R.string.ERROR_OFFLINE));
                        return;
                    }

                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage(ResourceTool.getString(R.string.WAITING));
                    mProgressDialog.show();

                    // The task yields null when the request throws IOException, so onPostExecute
                    // treats a null response the same way as a response whose success is false.
                    AsyncTask<Void, Void, OkHttpResponse> task = new AsyncTask<Void, Void, OkHttpResponse>()
                    {
                        @Override
                        protected OkHttpResponse doInBackground(Void... params)
                        {
                            OkHttpResponse response = null;
                            try
                            {
                                // The trimmed text is sent, so surrounding whitespace is never
                                // posted.
                                response = OKHttpApi.getInstance().trialFeedBack(mContent.getText().toString().trim());
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                // The failure is reported to Sentry and the task still completes,
                                // returning null.
                                SentryTool.uploadErrorMessage(e);
                            }
                            return response;
                        }

                        @Override
                        protected void onPostExecute(final OkHttpResponse response)
                        {
                            Handler handler = new Handler();
                            // The outcome is applied 1500 ms later, so the progress dialog stays
                            // up at least that long after the request finishes.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgressDialog!=null && mProgressDialog.isShowing())
                                    {
                                        mProgressDialog.dismiss();
                                    }

                                    // The fragment may have been detached during the delay; in
                                    // that case the dialog is still dismissed, but no hint or
                                    // screen change happens.
                                    if (getActivity() == null)
                                    {
                                        return;
                                    }

                                    Log.w("debug_official", "onPostExecute");
                                    if(response!=null)
                                    {
                                        Log.w("debug_official","response : " +response.success + "  body :  " +response.body );
                                        if(response.success)
                                        {
                                            // The layout is hidden and the host is asked for the
                                            // success screen with false. The host must be a
                                            // RequestOfficialActivity, or the cast throws
                                            // ClassCastException.
                                            mLayout.setVisibility(View.GONE);
                                            ((RequestOfficialActivity)getActivity()).showSuccessFragment(false);
                                        }
                                        else{
                                            HintTool.hint(getActivity(), ResourceTool.getString(R.string.ERROR_FAILED_RETRY));
                                        }
                                    }
                                    else
                                    {
                                        HintTool.hint(getActivity(),ResourceTool.getString(R.string.ERROR_FAILED_RETRY));

                                    }
                                }
                            }, 1500);
                        }
                    };

                    task.executeOnExecutor(ThreadPoolTool.getInstance().getDefaultExecutor());
                }
            }
        });
    }

    @Override
    public void back()
    {
        // The cast rule from the success path applies here too: back() throws unless the host is a
        // RequestOfficialActivity.
        mLayout.setVisibility(View.GONE);
        ((RequestOfficialActivity)getActivity()).showRequestFragment();
    }

    @Override
    protected int getViewId() {
        return R.layout.fed_back_fragment;
    }
}
