/*
 * Shows one poll and lets the user vote on it once. loadPoll reads the poll from the local
 * database and falls back to a load task with a blocking progress dialog. bindPoll treats the
 * poll's offset as the chosen choice id. From that and the end time it decides whether to show
 * results, fills the choice list and builds a map from choice id to choice. Tapping a choice
 * stores its id in the adapter, and the vote button sends it through VoteSubmitTask. The task's
 * result updates vote counts through that map, stores the total, locks the list and saves the
 * choice locally.
 */
package com.ixnolio.afaq.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.PollVoteTask;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Playlist;
import com.ixnolio.afaq.model.PollChoice;
import com.ixnolio.afaq.views.AButton;
import com.ixnolio.afaq.views.CharBar;
import com.ixnolio.afaq.views.TextViewBold;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PollFragment extends Fragment {

    /**
     * Zero means no id was passed, and loadPoll then does nothing.
     */
    private long pollId;

    private Playlist poll;

    DatabaseHelper dataManager;
    RecyclerView list;

    /**
     * True once the user has voted or the poll has ended; it switches the adapter from selection
     * mode to showing percentages and bars.
     */
    boolean hasVoted=false;
    private TextViewBold title;
    private boolean ended=false;

    /**
     * Filled at the end of bindPoll; VoteSubmitTask uses it to apply returned vote counts to the
     * same choice objects the adapter shows.
     */
    HashMap<Long, PollChoice> choicesById;

    AButton voteButton;

    ChoiceAdapter adapter;
    private long userChoiceId =0;
    private ProgressBar progressBar;

    public static PollFragment newInstance(long param1) {
        PollFragment fragment = new PollFragment();
        Bundle args = new Bundle();
        args.putLong("id", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage(getContext().getClass().getSimpleName());
        dataManager=DatabaseHelper.getInstance(getContext());
        Bundle args=getArguments();
        if (args!=null){
            // Reads the same key that newInstance writes.
            pollId =args.getLong("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_poll, container, false);

        title=(TextViewBold) view.findViewById(R.id.title);
        list=(RecyclerView)view.findViewById(R.id.list);
        // Turns off the list's own nested scrolling.
        ViewCompat.setNestedScrollingEnabled(list,false);
        voteButton =(AButton)view.findViewById(R.id.vote_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadPoll();
        return view;
    }


    private void loadPoll() {

        if (pollId ==0) return;

        poll =dataManager.getPoll(pollId);

        if (poll !=null){
            bindPoll(poll);

        }else {
            // The running task is kept so onDetach can cancel it and close its dialog.
            loadTask=(DialogLoadTask) new DialogLoadTask(PollFragment.this, pollId).execute();
        }
    }

    public void bindPoll(Playlist poll) {
        this.poll =poll;

        // A positive offset is read as the id of the choice already voted for; zero means no vote
        // yet.
        hasVoted=poll.getOffset()>0;
        userChoiceId =poll.getOffset();

        // The current time in seconds, compared directly with the poll's end value.
        long now = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());

        // For example, end 1000 and now 1001 marks the poll ended and also sets hasVoted, so
        // results are shown and voting is blocked.
        if (poll.getEnd()<now){
            hasVoted=true;
            ended=true;
        }

        // Returns early if the views were not found. choicesById is then not built.
        if (title!=null){
        title.setText(poll.getName()+(ended?" (منتهي) ":""));
        }else {
            return;
        }

        if (list!=null){
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new ChoiceAdapter(getContext(),0,poll.getItems());
            list.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }else {
            return;
        }

        if (voteButton !=null){
            // The vote listener is attached only while voting is still possible. Otherwise the
            // stored choice is highlighted and taps on choices are ignored.
            if (!hasVoted){
            voteButton.setOnClickListener(new VoteClickListener(this, poll));
            }else {
                voteButton.setEnabled(false);
                adapter.setSelectedId(poll.getOffset());
                adapter.notifyDataSetChanged();
                adapter.setClickable(false);
            }
        }

        // Built after the adapter so that vote results can be matched to choices by id.
        choicesById = new HashMap<>();
        for (PollChoice pollChoice : poll.getItems()) {
            choicesById.put(pollChoice.getId(), pollChoice);
        }

    }



    /**
     * Network load of a poll that is not in the database, with a non-cancelable dialog shown from
     * onPreExecute until the result arrives.
     */
    static class DialogLoadTask extends com.ixnolio.afaq.Utils.tasks.PollLoadTask {
        ProgressDialog dialog;
        PollFragment fragment;

        DialogLoadTask(PollFragment fragment, long pollId) {
            super(fragment.getActivity(), pollId);
            this.fragment=fragment;
            dialog =new ProgressDialog(fragment.getContext(), R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
            dialog.setCancelable(false);
            dialog.setTitle("جار التحميل ...");
        }

        @Override
        protected void onPostExecute(Playlist poll) {
            super.onPostExecute(poll);
            // On success the poll is bound. On a null result or a cancel, the host activity is
            // finished with an error toast, but only while the activity reference is still held.
            if (poll != null && !isCancelled()) {
                fragment.bindPoll(poll);
                dialog.dismiss();

            } else if (activityRef.get() != null) {
                activityRef.get().finish();
                dialog.dismiss();
                Toast.makeText(activityRef.get(), "حدث خطأ اثناء التحميل", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
    }

    private DialogLoadTask loadTask;
    @Override
    public void onDetach() {
        // Cancels the load and closes its dialog before the fragment leaves its activity, so the
        // dialog does not outlive the fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.dialog.dismiss();
        }
        super.onDetach();
    }
    /**
     * Lists the poll's choices. In selection mode a tap records the choice id. Once hasVoted is
     * true, each row also shows its share of the total as a bar and a percentage.
     */
    class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> {
        private List<PollChoice> items;
        private LayoutInflater inflater;
        /**
         * Zero means nothing is selected; it is compared with each choice id to pick the
         * highlighted row.
         */
        private long selectedId=0;
        private boolean clickable =true;

        public ChoiceAdapter(Context context, int defaultSelectedPos, List<PollChoice> items) {
            this.items=items;
            inflater = LayoutInflater.from(PollFragment.this.getContext());

        }

        PollChoice getItem(int pos) {
            return items.get(pos);
        }

        public long getSelectedId() {
            return selectedId;
        }

        @Override
        public void onBindViewHolder(ChoiceHolder holder, int position) {
            final PollChoice c = getItem(position);
            holder.titleView.setText(c.getTitle());
            if (hasVoted) {
                // Example: 3 votes out of a total of 12 gives 0.25, so the bar length is 0.25 and
                // the label shows 25.00%. A total of zero gives 0.
                float per = poll.getTotalDuration() > 0 ? c.getVotes() / (float) poll.getTotalDuration() : 0;
                if (c.getVotes() >= 0) {
                    holder.bar.setLength(per);
                    holder.bar.setVisibility(View.VISIBLE);
                }
                try {
                    // Locale.US fixes the decimal point and digits whatever the device locale is.
                    String s = String.format(Locale.US, "%.2f", per * 100f) + "%";
                    String text = c.getTitle() + "  " + s + "  ";
                    Spannable spannable = new SpannableStringBuilder(text);
                    // The span runs from the end of the title to one character before the end, so
                    // the spaces and percentage are colored and bold but the final space is not.
                    spannable.setSpan(new ForegroundColorSpan(PollFragment.this.getResources().getColor(R.color.colorAccent)), c.getTitle().length(), text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), c.getTitle().length(), text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannable);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.logException(e);
                }
            }
            // The selected row is shown light gray and all others white, so notifyDataSetChanged
            // after a tap moves the highlight.
            holder.itemView.setBackgroundColor(c.getId() == selectedId ? Color.LTGRAY : Color.WHITE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turned off after a vote or when the poll is already decided, so taps no
                    // longer change the selection.
                    if (clickable) {
                        selectedId = c.getId();
                       notifyDataSetChanged();
                        // Tapping a choice re-enables the vote button, including after it was
                        // disabled by an offline attempt.
                        voteButton.setEnabled(true);
                    }
                }
            });
        }

        @Override
        public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChoiceHolder(inflater.inflate(R.layout.choice_item, parent, false));
        }

        public void setSelectedId(long selectedId) {
            this.selectedId = selectedId;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ChoiceHolder extends RecyclerView.ViewHolder {
            com.ixnolio.afaq.views.TextView titleView;
            CharBar bar;

            public ChoiceHolder(View view) {
                super(view);
                titleView = (com.ixnolio.afaq.views.TextView) view.findViewById(R.id.title);
                bar = (CharBar) view.findViewById(R.id.bar);
            }
        }
    }
    /**
     * Sends the adapter's selected choice for this poll when online, and otherwise shows a
     * no-connection toast.
     */
    class VoteClickListener implements View.OnClickListener {
        final Playlist poll;
        final PollFragment fragment;

        VoteClickListener(PollFragment fragment, Playlist poll) {

            this.fragment=fragment;
            this.poll = poll;
        }

        @Override
        public void onClick(View v) {

            if (CommonUtils.isNetworkAvailable(fragment.getContext())) {
                new VoteSubmitTask(this, fragment.getActivity(), fragment.adapter.getSelectedId(), poll.getId()).execute();
            } else {
                Toast.makeText(fragment.getContext(), "لا يوجد اتصال بشبكة الانترنت", Toast.LENGTH_LONG).show();
            }

            // Disabled right after every click, which blocks a second submit until the user picks
            // a choice again.
            fragment.voteButton.setEnabled(false);
        }

        class VoteSubmitTask extends PollVoteTask {
            ProgressDialog dialog;
            VoteClickListener listener;

            VoteSubmitTask(VoteClickListener listener, Activity activity, long selectedId, long pollId) {
                super(activity, selectedId, pollId);
                this.listener=listener;
            }

            @Override
            protected void onPostExecute(HashMap<Long, Long> result) {
                super.onPostExecute(result);

                if (result != null && !isCancelled()) {
                    long total = 0;
                    // Example: {5:3, 6:9} sets choice 5 to 3 votes and choice 6 to 9, for a total
                    // of 12. Ids missing from choicesById still count toward the total.
                    for (long id : result.keySet()) {
                        if (listener.fragment.choicesById.containsKey(id)) {
                            listener.fragment.choicesById.get(id).setVotes(result.get(id));
                        }
                        total += result.get(id);
                    }
                    listener.poll.setTotalDuration(total);
                    listener.fragment.hasVoted = true;
                    if (listener.fragment.list != null) {
                        listener.fragment.adapter.notifyDataSetChanged();
                        // The rows are redrawn with percentages because hasVoted is now true, and
                        // further taps are locked.
                        listener.fragment.adapter.setClickable(false);
                    }

                    // The vote is saved locally and the poll's offset is set to the chosen id, so
                    // a later bind treats the poll as voted.
                    listener.fragment.dataManager.updatePollVotes(listener.poll,listener.fragment.adapter.getSelectedId());
                    listener.poll.setOffset(listener.fragment.adapter.getSelectedId());
                }
                // Closes the dialog whether or not the vote succeeded.
                dialog.cancel();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is created here rather than in the constructor, so it exists before
                // onPostExecute cancels it.
                dialog =new ProgressDialog(listener.fragment.getContext(), R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
                dialog.setCancelable(false);
                dialog.setTitle("جار التصويت ...");
                dialog.show();
            }
        }
    }



}
