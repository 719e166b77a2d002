/*
 * Robolectric tests for the polls section: opening a poll from the list, voting, and showing the
 * results of voted or ended polls. openPoll goes in through drawer position 7, taps a poll row and
 * waits for the choice rows to fill. barLength reads CharBar's private length field by reflection
 * to check each bar's share of the votes. Votes are checked on the server and in the local
 * database, and later opens within the same test check that a voted, ended or offline poll takes
 * no new vote.
 */
package com.ixnolio.afaq.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.activities.MainActivity;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Playlist;
import com.ixnolio.afaq.views.CharBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The polls nav item, a poll's screen, voting and the results of ended or voted polls. */
public class PollsTest extends ServerTestBase {

    /** Opens the polls nav item and taps the poll in the given row; returns its choice list. */
    private static RecyclerView openPoll(MainActivity main, int row) {
        openNav(main, 7);
        RecyclerView polls = list(frame(main).getView());
        // The list is expected to show exactly two polls; rows are taken as child views, which
        // works because both are on screen.
        waitFor("the polls", () -> polls.getChildCount() == 2);
        polls.getChildAt(row).performClick();
        // Idling the main looper commits the poll fragment before the instanceof check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame(main) instanceof PollFragment);
        RecyclerView choices = frame(main).getView().findViewById(R.id.list);
        // Choices load after the fragment appears, so the test waits for the first row.
        waitFor("the choices", () -> choices.getChildCount() > 0);
        return choices;
    }

    /**
     * Returns the fraction of the bar that is filled, after checking the bar is visible, which
     * happens only while results are shown.
     */
    private static float barLength(View row) throws Exception {
        CharBar bar = row.findViewById(R.id.bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Field length = CharBar.class.getDeclaredField("length");
        length.setAccessible(true);
        return length.getFloat(bar);
    }

    @Test
    public void votingSendsTheChoiceShowsTheReturnedVotesAndThePollStaysVoted() throws Exception {
        MainActivity main = startMain();
        RecyclerView choices = openPoll(main, 0);
        assertEquals("ما البرنامج الذي تفضله؟", ((TextView) frame(main).getView().findViewById(R.id.title)).getText().toString());
        assertEquals("حوار الساعة", texts(choices.getChildAt(0)));
        View vote = frame(main).getView().findViewById(R.id.vote_button);
        // Vote stays disabled until a choice is selected.
        assertFalse(vote.isEnabled());

        choices.getChildAt(0).performClick();
        assertTrue(vote.isEnabled());
        vote.performClick();
        // The second row's bar becoming visible shows the returned votes have been applied to
        // every row.
        waitFor("the votes", () -> choices.getChildAt(1).findViewById(R.id.bar).getVisibility() == View.VISIBLE);
        assertEquals(11L, (long) server.votes(62).get(621L));
        // Percentages come from the returned votes: 11 of 18 is 61.11% and 7 of 18 is 38.89%, each
        // followed by two spaces.
        assertEquals("حوار الساعة  61.11%  ", texts(choices.getChildAt(0)));
        assertEquals("أمسيات ثقافية  38.89%  ", texts(choices.getChildAt(1)));
        // Bar lengths are the same shares as fractions, 11/18 and 7/18.
        assertEquals(11f / 18f, barLength(choices.getChildAt(0)), 0.001f);
        assertEquals(7f / 18f, barLength(choices.getChildAt(1)), 0.001f);
        Playlist stored = DatabaseHelper.getInstance(main).getPoll(62);
        // The stored poll's offset holds the chosen choice id 621, recording that this poll has
        // been voted.
        assertEquals(621, stored.getOffset());
        assertEquals(11, stored.getItems().get(0).getVotes());

        // Back to the list and in again: the voted poll shows its results and takes no new vote.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = openPoll(main, 0);
        assertEquals("حوار الساعة  61.11%  ", texts(again.getChildAt(0)));
        View voteAgain = frame(main).getView().findViewById(R.id.vote_button);
        // Tapping another choice in a voted poll leaves the vote disabled, and the server count
        // stays at 11.
        again.getChildAt(1).performClick();
        assertFalse(voteAgain.isEnabled());
        assertEquals(11L, (long) server.votes(62).get(621L));
    }

    @Test
    public void anEndedPollShowsItsResultsAndOfflineTheStoredPollsOpenButTakeNoVote() throws Exception {
        // Its size marks where this test's requests start, for the add_voting check at the end.
        List<String> before = server.requests();
        MainActivity main = startMain();
        RecyclerView choices = openPoll(main, 1);
        // An ended poll's title carries a suffix and a trailing space, and its results show
        // without a vote.
        assertEquals("هل تؤيد تغيير موعد العطلة الصيفية؟ (منتهي) ",
                ((TextView) frame(main).getView().findViewById(R.id.title)).getText().toString());
        // 120 of 215 gives 55.81% and 80 of 215 gives 37.21%.
        assertEquals("نعم  55.81%  ", texts(choices.getChildAt(0)));
        assertEquals("لا  37.21%  ", texts(choices.getChildAt(1)));
        assertEquals(120f / 215f, barLength(choices.getChildAt(0)), 0.001f);
        View endedVote = frame(main).getView().findViewById(R.id.vote_button);
        // Selecting a choice does not enable voting on an ended poll, so the click on the button
        // that follows has no effect.
        choices.getChildAt(0).performClick();
        assertFalse(endedVote.isEnabled());
        endedVote.performClick();

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Vote count for choice 621 taken before the offline attempt, so any change would show.
        long votes = server.votes(62).get(621L);
        RecyclerView stored = openPoll(main, 0);
        // Poll 62 has not been voted in this test, so its choices show names without percentages.
        assertEquals("حوار الساعة", texts(stored.getChildAt(0)));
        stored.getChildAt(0).performClick();
        frame(main).getView().findViewById(R.id.vote_button).performClick();
        // Offline, the vote is refused with a toast and the button is disabled again.
        assertEquals("لا يوجد اتصال بشبكة الانترنت", ShadowToast.getTextOfLatestToast());
        assertFalse(frame(main).getView().findViewById(R.id.vote_button).isEnabled());
        assertEquals(votes, (long) server.votes(62).get(621L));
        List<String> sent = server.requests();
        // No add_voting request was sent at any point in this test, neither for the ended poll nor
        // for the offline vote.
        assertFalse(sent.subList(before.size(), sent.size()).toString().contains("add_voting"));
    }
}
