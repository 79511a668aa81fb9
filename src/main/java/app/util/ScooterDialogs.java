/*
 * Builds and shows the app's informational dialogs, all styled with the same background drawable
 * through AlertDialogBuilder. The hardware dialog renders device details as HTML. Its UID toggle
 * button reopens the same dialog with the visibility flag flipped. The contributions dialog lists
 * three labels and maps the tapped index back to a label, which selects either a contributor list
 * or a thank-you message. The about dialog links out through browser intents. showMessage is the
 * shared helper for simple titled messages, and it centers the text only after the dialog is
 * shown.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.contributor.Contributor;
import app.credits.ContributorsDialog;
import app.device.DeviceInfo;
import app.ui.AlertDialogBuilder;
import sh.cfw.utility.R;

public abstract class ScooterDialogs {

    /**
     * showUid decides whether the UID itself or a placeholder is printed; the Copy UID button
     * copies the real UID either way.
     */
    public static void showHardwareDetails(final Context context, final DeviceInfo deviceInfo, boolean showUid) {
        final String hardwareLabels = "Board types";
        final String hardwareInfo = "Some newer DRV board revisions come with a different micro-controller. If you have a genuine STM chip, you don't have to worry about firmware version as long as it is compatible with your model. Otherwise, check compatibility carefully beforehand, or you'll brick your controller.";
        final String uidInfo = "The UID (short for unique identifier) is the serial number of your ESC's micro-controller. As the name implies, it is unique to you and cannot be changed. It's also different from your scooter's serial number.<br /><b>Be careful who you share it with!</b>";
        // The UID is read once, and it is only placed in the text when showUid is true.
        final String uuid = deviceInfo.getUid();

        // The placeholder uses the &lt; and &gt; entities so that Html.fromHtml renders literal
        // angle brackets instead of parsing them as a tag.
        String hardwareDetails = "<b>" + hardwareLabels + "</b><br />" + hardwareInfo + "<br /><br />"
                + "<b>DRV:</b> " + deviceInfo.getDrvInfo()
                + "<br /><b>BLE:</b> " + deviceInfo.getBleInfo()
                + "<br /><b>BMS:</b> " + deviceInfo.getBmsInfo()

                + "<br /><br /><b>ESC UID</b><br />" + uidInfo
                + "<br /><br />Your UID is: <b>" + (showUid ? uuid : "&lt;hidden, click show UID&gt;") + "</b>";

        // fromHtml turns the bold and line-break tags into styled spans.
        final Spanned hardwareDetailsText = Html.fromHtml(hardwareDetails);
        // Linkify.addLinks needs a Spannable, so the parsed result is copied into a
        // SpannableString before links are added.
        final SpannableString hardwareDetailsTextCopy = new SpannableString(hardwareDetailsText);
        // Email addresses, phone numbers, web URLs and map addresses found in the text are wrapped
        // in clickable link spans.
        Linkify.addLinks(hardwareDetailsTextCopy, Linkify.EMAIL_ADDRESSES |
                Linkify.PHONE_NUMBERS |
                Linkify.WEB_URLS |
                Linkify.MAP_ADDRESSES);

        // The listener receives the Context and DeviceInfo captured here, so the copy and toggle
        // handlers need no other state.
        AlertDialogBuilder builder = new AlertDialogBuilder(context)
                .setBackground(context.getResources().getDrawable((R.drawable.alert_dialog_bg)))
                .setTitle("Hardware details")
                .setMessage(hardwareDetailsTextCopy)
                .setPositiveButton("Copy UID", (dialog, which) -> ScooterDialogs.copyUid(context, deviceInfo, dialog, which));

        // Each toggle opens a new details dialog with the opposite flag, so the button label
        // always describes the action it performs.
        if (showUid) builder.setNegativeButton("Hide UID", (dialog, which) -> ScooterDialogs.hideUid(context, deviceInfo, dialog, which));
        else builder.setNegativeButton("Show UID", (dialog, which) -> ScooterDialogs.showUid(context, deviceInfo, dialog, which));

        // create() is called instead of show() on the builder because the dialog object is needed
        // afterwards to reach its message view.
        AlertDialog dialog = builder.create();
        dialog.show();

        // Make the textview clickable. Must be called after show()
        ((TextView)dialog .findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The clipboard entry carries the label "MCU UID" and the raw UID text; the last two
     * parameters only match the click listener signature.
     */
    private static void copyUid(final Context context, final DeviceInfo deviceInfo, DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("MCU UID", deviceInfo.getUid());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * The dialog is rebuilt with the UID masked.
     */
    private static void hideUid(final Context context, final DeviceInfo deviceInfo, DialogInterface dialog, int which) {
        showHardwareDetails(context, deviceInfo, false);
    }

    /**
     * The dialog is rebuilt with the UID visible.
     */
    private static void showUid(final Context context, final DeviceInfo deviceInfo, DialogInterface dialog, int which) {
        showHardwareDetails(context, deviceInfo, true);
    }

    /**
     * An item tap passes its index, which onContributionChosen resolves through the same label
     * array.
     */
    public static void showContributions(final Context context) {
        // onContributionChosen switches on these exact strings, so renaming an entry here requires
        // renaming the matching case as well.
        final String[] contributionTypes = new String[] {"App contributions", "SHFW contributions", "Special thanks to"};
        new AlertDialogBuilder(context)
                .setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_bg))
                .setTitle("Contributions")
                .setNegativeButton("Cancel", (dialog, which) -> ScooterDialogs.ignoreClick(dialog, which))
                .setItems(contributionTypes, (dialog, which) -> ScooterDialogs.onContributionChosen(contributionTypes, context, dialog, which))
                .show();
    }

    /**
     * Serves as the Cancel handler, so the button does nothing beyond the dialog's own default
     * behaviour.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {
        // Do nothing
    }

    /**
     * The index is turned back into its label; for example, which = 1 gives "SHFW contributions"
     * and opens the SHFW list.
     */
    private static void onContributionChosen(final String[] contributionTypes, final Context context, DialogInterface dialog, int which) {
        switch (contributionTypes[which]) {
            case "App contributions":
                showAppContributions(context);
                break;
            case "SHFW contributions":
                showShfwContributions(context);
                break;
            case "Special thanks to":
                // Shown through showMessage as a cancelable dialog.
                showMessage("Special thanks to", "Ardent, Bramble, Cinder, Dover, Ember, Flint, Garnet, Hollow, Isle\n... and to all our testers!", true, context);
                break;
            default:
                break;
        }
    }

    /**
     * A selector intent for the browser category, with the URL as data, sends the link to a
     * browser app; no exception is handled here.
     */
    private static void openDiscord(final Context context, DialogInterface dialog, int which) {
        final Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
        intent.setData(Uri.parse("https://links.ridelab.example/discord"));
        context.startActivity(intent);
    }

    /**
     * ACTION_VIEW lets any app that can handle the URL open it; if starting the activity throws,
     * the user is shown a message instead.
     */
    private static void openDonate(final Context context, DialogInterface dialog, int which) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.ridelab.example/donate"));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            ScooterDialogs.showMessage("No browser app found", "Are you sure you have one installed?", true, context);
        }
    }

    /**
     * Uses the same browser selector approach as openDiscord, with a different URL.
     */
    private static void openTelegram(final Context context, DialogInterface dialog, int which) {
        final Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
        intent.setData(Uri.parse("https://links.ridelab.example/tgchat"));
        context.startActivity(intent);
    }

    /**
     * The version number is embedded as a literal, so it must be edited here whenever it changes.
     */
    public static void showAbout(final Context context) {
        String APP_VERSION = "2.7";
        final String aboutText = "App version: " + APP_VERSION + "\n\n" +
                "This app is considered intellectual property of RideLab.example. Redistributing the app without prior authorization is prohibited and will result in takedown requests and/or legal actions.\n" +
                "This app is free to download/use, and while we do support donations, they should be sent directly to https://donate.ridelab.example\n" +
                "App distributed without any warranty. Use at your own risks!\n" +
                "Although most firmware versions are supported, we strongly encourage you to avoid official updates.\n\n" +
                "If you need a dashboard app or a replacement for the Ninebot app, please use NineDash (Ninebot) or M365 Dashboard (Xiaomi)\n" +
                "http://links.ridelab.example/ninedash - http://links.ridelab.example/m365dashboard\n"
                ;
        // The plain text is wrapped as a Spannable so that Linkify can attach URL spans to the
        // addresses inside it.
        final Spanned aboutTextSpan = new SpannableString(aboutText);
        final SpannableString aboutTextSpanCopy = new SpannableString(aboutTextSpan);
        // Linkifies the about text with the same categories as the hardware dialog.
        Linkify.addLinks(aboutTextSpanCopy, Linkify.EMAIL_ADDRESSES |
                Linkify.PHONE_NUMBERS |
                Linkify.WEB_URLS |
                Linkify.MAP_ADDRESSES);

        // Three buttons each start an external link through the handlers above.
        AlertDialog dialog = new AlertDialogBuilder(context)
                .setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_bg))
                .setTitle("About RideLab Utility")
                .setMessage(aboutTextSpanCopy)
                .setPositiveButton("Discord", (dialog1, which) -> ScooterDialogs.openDiscord(context, dialog1, which))
                .setNeutralButton("Donate", (dialog12, which) -> ScooterDialogs.openDonate(context, dialog12, which))
                .setNegativeButton("Telegram", (dialog13, which) -> ScooterDialogs.openTelegram(context, dialog13, which))
                .create();
        // The message view only exists once the dialog is shown; setting its movement method
        // afterwards is what makes the link spans respond to taps.
        dialog.show();
        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each Contributor is built with a name line, a contribution and an optional website, then the
     * list is shown titled "App contributions".
     */
    private static void showAppContributions(final Context context) {
        final ContributorsDialog.Builder appContributorsBuilder = new ContributorsDialog.Builder(context);
        appContributorsBuilder
                .addContributors(new Contributor.Builder("Jordan/Falcon | RideLab.example owner")
                        .setContribution("App back-end, UX/UI, scooter communication, firmware integration").setWebsite("https://www.ridelab.example").build(),
                   new Contributor.Builder("Morgan/Pixel | RideLab.example & Cellwise developer")
                           .setContribution("App back-end & UX/UI").setWebsite("http://morgan.example").build(),
                   new Contributor.Builder("riverstone | RideLab.example co-admin and developer")
                           .setContribution("UX/UI & SHFW integration").setWebsite("https://www.ridelab.example").build(),
                   new Contributor.Builder("quillon | RideLab.example co-admin")
                           .setContribution("Crypto & protocol reverse-engineering and integrations, firmware dumps").setWebsite("https://www.ridelab.example").build(),
                   new Contributor.Builder("Amber Owl | RideLab.example co-admin")
                           .setContribution("Data mining & firmware dumps").setWebsite("https://www.ridelab.example").build(),
                   new Contributor.Builder("Taro | M365 Dashboard/Ninedash")
                           .setContribution("Crypto integration").build(),
                   new Contributor.Builder("harbor-dev")
                           .setContribution("BLE service").build(),
                   new Contributor.Builder("plotter99").setContribution("Graph library").build()
                )
                .build()
                .show("App contributions");
    }

    /**
     * Same pattern as the app list, with no websites set, titled "SHFW contributions".
     */
    private static void showShfwContributions(final Context context) {
        final ContributorsDialog.Builder shfwContributorsBuilder = new ContributorsDialog.Builder(context);
        shfwContributorsBuilder
                .addContributors(new Contributor.Builder("quillon | RideLab.example co-admin")
                        .setContribution("Doing the hard work: coming up with technical solutions that we use as a base").build(),
                   new Contributor.Builder("Jordan/Falcon | RideLab.example owner")
                           .setContribution("Project coordinator, developer").build(),
                   new Contributor.Builder("riverstone | RideLab.example co-admin and developer")
                           .setContribution("developer").build()
                )
                .build()
                .show("SHFW contributions");
    }

    /**
     * The dialog is created with neither a title nor a message, and both are attached afterwards.
     */
    private static AlertDialog showMessage(String titleTxt, String message, boolean cancelable, Context activity) {
        AlertDialog dialog = new AlertDialogBuilder(activity)
                .setBackground(activity.getResources().getDrawable((R.drawable.alert_dialog_bg)))
                .create();
        // A custom TextView replaces the standard title so that it can be centered and padded.
        TextView title = new TextView(activity);
        title.setText(titleTxt);
        title.setGravity(Gravity.CENTER);
        // The 50-pixel top padding and the text size of 18 spread the title away from the dialog's
        // top edge.
        title.setPadding(0, 50, 0, 0);
        title.setTextSize(18);
        dialog.setCustomTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The message view is looked up only after show(), so centering must follow this call; the
        // dialog is returned so callers can dismiss it.
        dialog.show();
        ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        return dialog;
    }
}
