/*
 * Robolectric tests of the premium features. The stubbed BillingClient never yields a purchase, so
 * the tests call MainActivity.onPurchasesUpdated themselves, as the store would. Premium state is
 * read from the robonaf_pref shared preferences. Saved phrases are checked through
 * FileManagerClass in the same private files directory: the list of names is under naf_file_names,
 * and each phrase is a list of strings stored under its own name. The tests cover unlocking, the
 * toasts shown without premium, saving and overwriting, opening and deleting bookmarks, and the
 * settings buttons.
 */
package obteria.robonaf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static obteria.robonaf.PhraseTest.flow;
import static obteria.robonaf.PhraseTest.part;
import static obteria.robonaf.Start.click;
import static obteria.robonaf.Start.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    // Billing reports a purchase of the premium product, as the store would
    static void report(MainActivity activity, int state) {
        // Only the purchase state differs between calls: a single premium purchase with a fixed
        // token is reported with an OK result.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(MainActivity.SKU_PREMIUM, state, "token", false)));
    }

    static void press(MainActivity activity, String button) {
        // Clicks the first view in the window, searched depth-first, whose whole text equals the
        // button text.
        click(withText(activity.getWindow().getDecorView(), button));
    }

    static void save(MainActivity activity, String name) {
        // Opens the Save dialog, types the name and presses OK, but does not check the outcome;
        // callers do.
        press(activity, "Save");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_editText)).setText(name);
        click(dialog.findViewById(R.id.ok_button));
    }

    static boolean premium(MainActivity activity) {
        // Falls back to false when the flag has never been written.
        return activity.getSharedPreferences("robonaf_pref", 0).getBoolean("isPremium", false);
    }

    @Test
    public void aReportedPurchaseUnlocksPremium() {
        MainActivity activity = Start.launch();
        assertFalse(premium(activity));
        // A pending purchase does not unlock premium and leaves the banner showing.
        report(activity, Purchase.PurchaseState.PENDING);
        assertFalse(premium(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        report(activity, Purchase.PurchaseState.PURCHASED);
        assertTrue(premium(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // The stub acknowledges at once, so this log entry is already there when the report
        // returns.
        assertEquals("Purchase acknowledged!", ShadowLog.getLogsForTag("Hurraaaay").get(0).msg);
        click(part(activity, 0, 0));
        // Tempo 6 is premium, so it is refused without a purchase.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.beat_6));
        assertEquals("6", part(activity, 0, 0).getTag());
        // no more interstitials
        for (int stop = 0; stop < 3; stop++) {
            click(activity.findViewById(R.id.play_button));
            click(activity.findViewById(R.id.play_button));
        }
        // After three stop cycles, the most recent dialog, the tempo chooser, is closed and no ad
        // has replaced it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveAndBookmarksNeedPremium() {
        MainActivity activity = Start.launch();
        for (String button : new String[] {"Save", "Bookmarks"}) {
            // Reset so that each button's own toast is the one checked.
            ShadowToast.reset();
            press(activity, button);
            assertEquals("Premium purchase required to access this feature!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void saveStoresThePhraseUnderAName() {
        MainActivity activity = Start.launch();
        report(activity, Purchase.PurchaseState.PURCHASED);
        // A blank name is refused and the dialog stays open for another try.
        save(activity, "  ");
        assertEquals("Please enter a name!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_editText)).setText(" tune ");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        assertEquals("File saved successfully!", ShadowToast.getTextOfLatestToast());
        FileManagerClass files = new FileManagerClass(activity);
        assertEquals(Arrays.asList("tune"), files.readFromFile("naf_file_names"));
        List<String> phrase = (List<String>) files.readFromFile("tune");
        // The phrase is stored flat as tempo then fingering for each note, so the 14 example notes
        // give 28 strings. They begin with the first note's "1_2", "1" and the second's "3_2",
        // "4".
        assertEquals(Arrays.asList("1_2", "1", "3_2", "4"), phrase.subList(0, 4));
        assertEquals(28, phrase.size());

        // saving under the same name overwrites it
        press(activity, "+");
        save(activity, "tune");
        assertEquals(Arrays.asList("tune"), files.readFromFile("naf_file_names"));
        // Fifteen notes now give 30 strings, and the name list still holds "tune" only once.
        assertEquals(30, ((List<String>) files.readFromFile("tune")).size());
    }

    @Test
    public void bookmarksOpenAndDeleteSavedPhrases() {
        MainActivity activity = Start.launch();
        report(activity, Purchase.PurchaseState.PURCHASED);
        press(activity, "Bookmarks");
        // With no saved phrases, a toast is shown instead of a list.
        assertEquals("You have no saved musical phrase!", ShadowToast.getTextOfLatestToast());

        // "example" is saved with 14 notes, and "longer" with 15 after the plus.
        save(activity, "example");
        press(activity, "+");
        save(activity, "longer");
        // Empties the editor so that loading a phrase is seen to refill it.
        click(activity.findViewById(R.id.example_checkBox));
        press(activity, "Bookmarks");
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.file_listView);
        assertEquals(2, list.getCount());
        // Entry 0 is the 14-note "example".
        list.performItemClick(null, 0, 0);
        assertEquals(14, flow(activity).getChildCount());
        // The last example note has tempo "3" and fingering "4".
        assertEquals("3", part(activity, 13, 0).getTag());
        assertEquals("4", part(activity, 13, 1).getTag());

        press(activity, "Bookmarks");
        list = ShadowDialog.getLatestDialog().findViewById(R.id.file_listView);
        // Long-pressing entry 1, "longer", asks before deleting it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete the phrase?", shadowOf(alert).getMessage().toString());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        FileManagerClass files = new FileManagerClass(activity);
        assertEquals(Arrays.asList("example"), files.readFromFile("naf_file_names"));
        // The phrase file itself is gone, so reading it gives null.
        assertNull(files.readFromFile("longer"));
    }

    @Test
    public void settingsActions() {
        MainActivity activity = Start.launch();
        press(activity, "Settings");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.remove_ads_button));
        // The stub logs the flow and reports a cancel, so premium stays off.
        assertEquals("billing flow for robonaf_premium ended with no purchase", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        assertFalse(premium(activity));

        press(activity, "Settings");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.help_button));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Using Robo NAF"));

        // web pages open only when an app can show them
        press(activity, "Settings");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rate_app_button));
        // No activity resolves the page yet, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (String page : new String[] {"https://play.google.com/store/apps/details?id=obteria.robonaf",
                "http://developer.example/privacy-policy"}) {
            // Registers a handler for each exact view intent so that the package manager can
            // resolve both pages.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        }
        press(activity, "Settings");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rate_app_button));
        assertEquals("https://play.google.com/store/apps/details?id=obteria.robonaf",
                shadowOf(activity).getNextStartedActivity().getDataString());
        press(activity, "Settings");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.policy_button));
        assertEquals("http://developer.example/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());

        press(activity, "Settings");
        Dialog settings = ShadowDialog.getLatestDialog();
        click(settings.findViewById(R.id.cancel_button));
        // Cancel closes the settings dialog without taking any action.
        assertFalse(settings.isShowing());
    }
}
