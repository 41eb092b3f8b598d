/*
 * Checks, under Robolectric, that each outside share channel of the share panel records a showcase
 * on the test server under that channel's name and hands the showcase's address to the right app
 * or page. Each test signs in, opens the panel, picks a channel with channel(), and then sends or
 * presses the QR button. It reads the newest showcase with newShowcase() and the matching started
 * intent with started(). The WeChat and QQ cases then feed in the other app's answer and check
 * what the panel does with it. One seeded showcase is always on the server, so a count of 2 means
 * the new share was kept and 1 means it was removed.
 */
package com.dordero.app.view.fragments.sub.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.view.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sharing to the apps that carry a showcase's link: WeChat, QQ, Facebook and Twitter, and the QR
 * code that carries it on the screen.
 */
public class ShareChannelsTest extends ShareTestCase {

    /** WeChat and QQ are on the menu of the Chinese app. */
    private static ShareActivity shareInChinese(MainActivity main) throws Exception {
        // The language is set before share() opens the panel, so the panel it builds already sees
        // the Chinese setting.
        OrbitConfig.setString("currentLanguage", "Chinese");
        return share(main, collection());
    }

    @Test
    public void aWechatShareGoesToWechatAndIsRevokedWhenCancelled() throws Exception {
        // Registers the WeChat package with the shadow package manager before the panel opens.
        install("com.tencent.mm");
        MainActivity main = startSignedIn();
        ShareActivity share = shareInChinese(main);
        channel(share, R.string.SHARE_TO_WECHAT_FRIENDS);
        send(share);

        // newShowcase() waits until the server holds more than the seeded showcase and returns the
        // last one, which is this share.
        JSONObject showcase = newShowcase();
        assertEquals("wechat", showcase.getString("channel"));
        // started() drains every started intent and skips those not addressed to the WeChat
        // package, such as a coach mark opened first.
        Intent wechat = started(i -> "com.tencent.mm".equals(i.getPackage()));
        assertEquals(url(showcase), wechat.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Orbit X1 Brochure", wechat.getStringExtra(Intent.EXTRA_SUBJECT));

        // WeChat answers: the user cancelled.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", -2)).create();
        // A count of 1 leaves only the seeded showcase, so the cancel removed the showcase made
        // for this share from the server.
        waitFor(() -> showcases().length() == 1);
        waitFor(() -> shows(share, text(R.string.CANCEL)));
        // Unlike the completed QQ and e-mail paths, a cancel leaves the panel open.
        assertFalse(share.isFinishing());
    }

    @Test
    public void aQqShareStaysAndThePanelClosesWhenQqIsDone() throws Exception {
        MainActivity main = startSignedIn();
        ShareActivity share = shareInChinese(main);
        channel(share, R.string.SHARE_TO_QQ);
        send(share);
        JSONObject showcase = newShowcase();
        assertEquals("qq", showcase.getString("channel"));

        // QQ answers: shared.
        shadowOf(share).callOnActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
        idle();
        // hinted() reads the snackbar's own text view, so a panel label with the same words cannot
        // pass this check.
        assertTrue(hinted(share, R.string.SHARE_SUCCESS));
        // Lets 1500 ms of main-looper time pass so a delayed close can run before finishing is
        // checked.
        later(1500);
        assertTrue(share.isFinishing());
        // Two showcases, the seeded one and this one, so a completed QQ share keeps its showcase.
        assertEquals(2, showcases().length());
    }

    @Test
    public void facebookOpensItsSharerPageAndTwitterItsApp() throws Exception {
        // A plain-text ACTION_SEND now resolves to a Twitter composer activity, and the panel is
        // expected to address its send to that package.
        Intent tweet = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(tweet, twitter);
        MainActivity main = startSignedIn();
        ShareActivity share = share(main, collection());

        channel(share, R.string.SHARE_TO_FB);
        send(share);
        JSONObject facebook = newShowcase();
        assertEquals("facebook", facebook.getString("channel"));
        Intent page = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + url(facebook), page.getDataString());

        // channel() first waits MIN_CLICK_DELAY_TIME, so this second pick on the same menu button
        // is not dropped as a double tap.
        channel(share, R.string.SHARE_TO_TWITTER);
        send(share);
        // Seeded, Facebook and Twitter showcases make three, so index 2 is the Twitter one.
        waitFor(() -> showcases().length() == 3);
        JSONObject tweeted = showcases().getJSONObject(2);
        assertEquals("twitter", tweeted.getString("channel"));
        // The Facebook ACTION_VIEW intent was already consumed by started(), so this finds the
        // later ACTION_SEND.
        Intent app = started(i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertEquals("com.twitter.android", app.getPackage());
        assertEquals(url(tweeted), app.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aQrCodeIsMadeForANewShareAndSaved() throws Exception {
        MainActivity main = startSignedIn();
        ShareActivity share = share(main, collection());
        channel(share, R.string.SHARE_VIEW_QR);
        // In the QR form the form's own button creates the showcase, not the toolbar send.
        click(share, R.id.generate_qr_code);

        assertEquals("qrcode", newShowcase().getString("channel"));
        ImageView code = shown(share, R.id.qr_code);
        // The code image is checked only once a drawable is set, which may come after the showcase
        // exists.
        waitFor(() -> code.getDrawable() != null);
        TextView button = shown(share, R.id.generate_qr_code);
        assertEquals(text(R.string.SHARE_SAVE_QR), button.getText().toString());

        // The same button is clicked again, so a full second must pass or the click would count as
        // a double tap.
        later(1000);
        button.performClick();
        waitFor(() -> shows(share, text(R.string.SAVED)));
        // Saving is proven by an insert under MediaStore's external images URI, as recorded by the
        // shadow content resolver.
        assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));
    }
}
