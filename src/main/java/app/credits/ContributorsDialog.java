/*
 * Builds a tappable list from contributors collected by the nested Builder: show turns each into a
 * two-line entry, and a tap looks the contributor up by the entry's position and opens its website
 * with a view intent.
 */
package app.credits;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.contributor.Contributor;
import app.ui.AlertDialogBuilder;
import sh.cfw.utility.R;

// Lists contributors with what each one did; tapping one with a website opens it.
public class ContributorsDialog {
    private final Context context;
    private final List<Contributor> contributors;

    private ContributorsDialog(Context context, List<Contributor> contributors) {
        this.context = context;
        // This is the Builder's own list, not a copy, so it keeps the order of the addContributors
        // calls.
        this.contributors = contributors;
    }

    public void show(String title) {
        // Entries keep the list's indexes, which lets the click listener map its which argument
        // straight back to a contributor.
        String[] items = new String[contributors.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = contributors.get(i).name + "\n" + contributors.get(i).contribution;
        }
        new AlertDialogBuilder(context)
                .setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_bg))
                .setTitle(title)
                .setItems(items, (dialog, which) -> openWebsite(contributors.get(which)))
                .setNegativeButton("Close", null)
                .show();
    }

    private void openWebsite(Contributor contributor) {
        // A contributor without a website does nothing when tapped.
        if (contributor.website != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contributor.website)));
        }
    }

    public static class Builder {
        private final Context context;
        private final List<Contributor> contributors = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addContributors(Contributor... contributors) {
            this.contributors.addAll(Arrays.asList(contributors));
            return this;
        }

        public ContributorsDialog build() {
            return new ContributorsDialog(context, contributors);
        }
    }
}
