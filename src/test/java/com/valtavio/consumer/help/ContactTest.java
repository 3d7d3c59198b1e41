/*
 * Checks the contact screens against the contact details the stub backend serves. One test opens
 * Contact Us and Delete Account from the More screen's list and compares their rows, in order, to
 * exact texts. The other builds ContactActivity directly for a failed member verification, with
 * the features cache cleared and no one signed in, and checks its error title and body and the
 * same contact rows. Both read the rows through rows(), which waits for loading to end.
 */
package com.valtavio.consumer.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.data.repos.FeaturesRepositoryK;
import com.valtavio.consumer.features.help.ContactActivity;
import com.valtavio.consumer.features.help.ContactFragment;
import com.valtavio.consumer.more.MoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Job 25: contact, and the delete-account contact, from the More screen's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactTest {

    /**
     * Both screens are opened from the same More list, which stays in place after Contact Us
     * opens, and the plain contact screen must keep its error title hidden.
     */
    @Test
    public void contactAndDeleteAccountShowTheNumbersAndEmailsOfTheFeaturesTree() throws Exception {
        Activity more = MoreTest.openMore();
        RecyclerView moreRows = more.findViewById(R.id.moreRecyclerView);

        Screens.click(moreRows, "Contact Us");
        Activity contact = Screens.next(more);
        assertTrue(contact instanceof ContactActivity);
        assertEquals(Arrays.asList(
                "Member Services", "Monday to Friday, 8am to 6pm Pacific", "1-800-555-0199", "support@example.com",
                "By mail", "PO Box 100, Valencia, CA 91355"), rows(contact));
        assertEquals(View.GONE, contact.findViewById(R.id.contactErrorTitle).getVisibility());

        Screens.click(moreRows, "Delete Account");
        Activity deleteAccount = Screens.next(more);
        assertEquals(Arrays.asList(
                "Delete your account", "Call or email Member Services and we will close your account and send you your balance.",
                "1-800-555-0199", "close-account@example.com"), rows(deleteAccount));
    }

    @Test
    public void signedOutAFailedCheckShowsItsMessageAndTheCampaignsContactInfo() throws Exception {
        Screens.backend();
        // A fresh start: nothing fetched yet, no one signed in.
        FeaturesRepositoryK.INSTANCE.clearCache();
        // The failure type sets both error texts from its string resources, and the rows must
        // still match the signed-in contact rows exactly.
        Activity contact = Robolectric.buildActivity(ContactActivity.class, ContactActivity.newIntent(
                RuntimeEnvironment.getApplication(), ContactFragment.Type.TYPE_MEMBER_VERIFICATION_FAIL)).setup().get();
        assertEquals(contact.getString(R.string.contact_member_services_member_verification_fail_title),
                ((TextView) contact.findViewById(R.id.contactErrorTitle)).getText().toString());
        assertEquals(contact.getString(R.string.contact_member_services_member_verification_fail_body),
                ((TextView) contact.findViewById(R.id.contactErrorBody)).getText().toString());
        assertEquals(Arrays.asList(
                "Member Services", "Monday to Friday, 8am to 6pm Pacific", "1-800-555-0199", "support@example.com",
                "By mail", "PO Box 100, Valencia, CA 91355"), rows(contact));
    }

    /**
     * Waits until the list has at least one child and the loading view is not visible, then
     * returns every text under the list, in order.
     */
    private static List<String> rows(Activity contact) throws Exception {
        RecyclerView rows = contact.findViewById(R.id.contactDetailsRecyclerView);
        Screens.waitUntil(() -> rows.getChildCount() > 0
                && contact.findViewById(R.id.contactLoadingView).getVisibility() != View.VISIBLE);
        return Screens.texts(rows);
    }
}
